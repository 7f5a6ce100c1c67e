/*
 * Derives the status sheet of a placed order-ahead order from the latest cart given to updateCart:
 * a set of completed-action rows and the current instruction step. The update methods send
 * pickup-method, parking and arrival changes through networkRequest and publish each result on a
 * shared flow. A successful response also replaces the shopping-trip cart in the database when it
 * is the same cart. The cart field is shared by updateCart and setParkingInfo, which reuses the
 * order's current curbside vehicle. The sheet itself only changes when the caller passes the new
 * cart to updateCart.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.CustomerLocationStatusSkip
import model.OrderAheadOrderTypeCurbsideRequestBody
import model.OrderAheadOrderTypeRequestBody
import model.OrderAheadSetCustomerLocationRequestBody
import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType
import model.SkipCart
import model.SkipCartResponse
import model.SkipOrderAheadInfo
import model.SkipOrderType
import org.koin.core.component.inject

/**
 * The placed order's status sheet: which instruction to show, which choices are made, and
 * changes of pickup method, vehicle, parking spot and arrival sent for the order.
 */
class OrderAheadOrderPlacedViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()

    enum class OrderPlacedCompletedActionToShow { PickupMethodChosen, VehicleChosen, ArrivedAtStore }

    enum class OrderPlacedInstructionStep { ChoosePickupMethod, ChooseVehicle, HeadToStore, EnterParkingDetails, ShowReceiptToEmployee }

    /**
     * The last cart given to updateCart, used to detect changed pickup details and to fill the
     * vehicle fields in setParkingInfo.
     */
    private var cart: SkipCart? = null

    // Emits on each update, also with the same actions, so that their rows show the newest details
    private val _completedActionsToShow = MutableSharedFlow<Set<OrderPlacedCompletedActionToShow>>(1, 0, BufferOverflow.DROP_OLDEST)
    /**
     * The backing flow replays one value, so a new collector gets the latest set at once, and
     * tryEmit never fails because the oldest value is dropped.
     */
    val completedActionsToShow: CFlow<Set<OrderPlacedCompletedActionToShow>> = _completedActionsToShow.asCommonFlow()

    /**
     * Stays at HeadToStore until the first cart with order-ahead info arrives.
     */
    private val _instructionStep = MutableStateFlow(OrderPlacedInstructionStep.HeadToStore)
    val instructionStep: CFlow<OrderPlacedInstructionStep> = _instructionStep.asCommonFlow()

    /**
     * The extra buffer lets results be emitted without suspending while collectors lag; as with
     * any shared flow without replay, results emitted while nothing collects are lost.
     */
    private val _setOrderAheadRequestType = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val setOrderAheadRequestType: CFlow<ResourceSkip<SkipCart>> = _setOrderAheadRequestType.asCommonFlow()

    private val _settingCustomerLocation = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val settingCustomerLocation: CFlow<ResourceSkip<SkipCart>> = _settingCustomerLocation.asCommonFlow()

    /**
     * Takes the newest state of the order. The instruction follows the order only when its pickup
     * details changed, so a step the shopper went back to stays while nothing changes.
     */
    fun updateCart(cart: SkipCart) {
        val previous = this.cart
        this.cart = cart
        // A cart without order-ahead info is still kept as the current cart, but neither flow
        // changes.
        val info = cart.orderAheadInfo ?: return
        _completedActionsToShow.tryEmit(completedActions(info))
        // Example: the same cart with equal info arrives again, and the step the shopper chose
        // with setInstructionStep stays; a different id, a first cart (previous is null) or any
        // changed info field recomputes it.
        if (previous?.id != cart.id || previous.orderAheadInfo != info) {
            _instructionStep.value = nextInstruction(info)
        }
    }

    /**
     * PICKUP never has a vehicle; the when is exhaustive, so adding an order type requires a
     * branch here.
     */
    private fun hasVehicle(info: SkipOrderAheadInfo) = when (info.orderType) {
        SkipOrderType.CURBSIDE -> info.curbside != null
        SkipOrderType.DRIVE_THRU -> info.driveThru != null
        SkipOrderType.PICKUP -> false
    }

    private fun completedActions(info: SkipOrderAheadInfo): Set<OrderPlacedCompletedActionToShow> {
        // The pickup method always counts as chosen; the linked set keeps rows in
        // PickupMethodChosen, VehicleChosen, ArrivedAtStore order.
        val actions = linkedSetOf(OrderPlacedCompletedActionToShow.PickupMethodChosen)
        if (hasVehicle(info)) actions += OrderPlacedCompletedActionToShow.VehicleChosen
        if (info.customerLocationStatus == CustomerLocationStatusSkip.at_store) actions += OrderPlacedCompletedActionToShow.ArrivedAtStore
        return actions
    }

    /**
     * The first matching rule wins. Curbside with a vehicle, at the store, with blank parking info
     * gives EnterParkingDetails; with parking info "Spot 4" it gives ShowReceiptToEmployee; pickup
     * not yet at the store gives HeadToStore. ChoosePickupMethod is reachable only through
     * setInstructionStep.
     */
    private fun nextInstruction(info: SkipOrderAheadInfo): OrderPlacedInstructionStep = when {
        info.orderType != SkipOrderType.PICKUP && !hasVehicle(info) -> OrderPlacedInstructionStep.ChooseVehicle
        info.customerLocationStatus != CustomerLocationStatusSkip.at_store -> OrderPlacedInstructionStep.HeadToStore
        info.orderType == SkipOrderType.CURBSIDE && info.curbside?.parkingInfo.isNullOrBlank() -> OrderPlacedInstructionStep.EnterParkingDetails
        else -> OrderPlacedInstructionStep.ShowReceiptToEmployee
    }

    fun setInstructionStep(step: OrderPlacedInstructionStep) {
        _instructionStep.value = step
    }

    /**
     * Changes the pickup method (and vehicle) of the placed order.
     */
    fun setOrderAheadRequestType(cartId: Int, orderAheadRequestBody: OrderAheadOrderTypeRequestBody) {
        // The caller's body is changed in place, so its cartId always matches the order sent.
        orderAheadRequestBody.cartId = cartId
        // The request runs in clientScope without being awaited, and each status is published with
        // the response mapped to its cart.
        networkRequest(save = ::saveCart) { api.setOrderAheadRequestType(orderAheadRequestBody) }
            .onEach { _setOrderAheadRequestType.emit(it.mapData { response -> response.cart }) }
            .launchIn(clientScope)
    }

    /**
     * Saves where the shopper parked, with the curbside vehicle already on the order.
     */
    fun setParkingInfo(cartId: Int, parkingInfo: String) {
        // The vehicle is taken only when the current cart is the one being changed; otherwise make
        // and model are null and color and type fall back.
        val curbside = cart?.takeIf { it.id == cartId }?.orderAheadInfo?.curbside
        // Stored color and type strings match enum names ignoring case, e.g. "SEDAN" matches
        // sedan; missing or unmatched values become other and sedan.
        val body = OrderAheadOrderTypeCurbsideRequestBody(
            carColor = OrderAheadVehicleColor.values().firstOrNull { it.name.equals(curbside?.carColor, true) } ?: OrderAheadVehicleColor.other,
            carMake = curbside?.carMake,
            carModel = curbside?.carModel,
            carType = OrderAheadVehicleType.values().firstOrNull { it.name.equals(curbside?.carType, true) } ?: OrderAheadVehicleType.sedan,
            cartId = cartId,
            orderType = SkipOrderType.CURBSIDE,
            parkingInfo = parkingInfo
        )
        setOrderAheadRequestType(cartId, body)
    }

    fun setCustomerLocation(cartId: Int, status: CustomerLocationStatusSkip) {
        networkRequest(save = ::saveCart) {
            api.setLocationStatus(OrderAheadSetCustomerLocationRequestBody(cartId, status))
        }.onEach { _settingCustomerLocation.emit(it.mapData { response -> response.cart }) }
            .launchIn(clientScope)
    }

    /**
     * Only the active shopping trip's cart is replaced; a response for any other cart is not
     * stored.
     */
    private fun saveCart(response: SkipCartResponse) {
        if (database.getShoppingTripData()?.cart?.id == response.cart.id) {
            database.updateShoppingTripCart(response.cart)
        }
    }
}
