/*
 * Drives the opening steps of an order-ahead flow by tracking the chosen order type and vehicle.
 * Each change to either re-runs a step calculation that emits ChoosePickupMethod,
 * ChooseYourVehicle or ReadyToGo on a replaying flow. Separately, per-method opening times are
 * worked out from a store's hours and emitted as text. Once a type (and, for curbside or
 * drive-thru, a vehicle) is set, orderAheadRequestBody builds the matching request body. All
 * emissions run in coroutines launched on clientScope, so collectors receive results
 * asynchronously rather than during the call.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead

import com.evvalor.skipshopper.SkipSDK.SDKFunctions._orderAheadVehicles
import com.evvalor.skipshopper.SkipSDK.helper.getNextAvailableDateTime
import com.evvalor.skipshopper.SkipSDK.helper.getOpenTimeAmPm
import com.evvalor.skipshopper.SkipSDK.helper.isOpen
import com.evvalor.skipshopper.SkipSDK.helper.todaysHours
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import model.OrderAheadOrderTypeCurbsideRequestBody
import model.OrderAheadOrderTypeDriveThruRequestBody
import model.OrderAheadOrderTypePickupRequestBody
import model.OrderAheadOrderTypeRequestBody
import model.OrderAheadVehicle
import model.SkipOrderType
import model.SkipStore

class OrderAheadBeginOrderViewModel : SkipBaseViewModel() {
    // region Public properties

    private val _beginOrderAheadStep = MutableSharedFlow<OrderAheadBeginningStep>(replay = 1)
    /**
     * With replay of one, a collector that subscribes late still gets the most recent step.
     */
    val beginOrderAheadStep = _beginOrderAheadStep.asCommonFlow()

    /**
     * An empty string means curbside is open today; otherwise it holds the next opening time
     * formatted with AM/PM.
     */
    private val _curbsideAvailableTime = MutableSharedFlow<String>(replay = 1)
    val curbsideAvailableTime = _curbsideAvailableTime.asCommonFlow()

    private val _driveThruAvailableTime = MutableSharedFlow<String>(replay = 1)
    val driveThruAvailableTime = _driveThruAvailableTime.asCommonFlow()

    private val _carryOutAvailableTime = MutableSharedFlow<String>(replay = 1)
    val carryOutAvailableTime = _carryOutAvailableTime.asCommonFlow()

    /**
     * Exposes the top-level vehicle flow from SDKFunctions, so this state is not owned or reset by
     * this view model.
     */
    val orderAheadVehicles = _orderAheadVehicles.asCommonFlow()

    var selectedVehicle: OrderAheadVehicle? = null
        /**
         * Every assignment, including to null, triggers a fresh step calculation. This is why
         * stepSelected and resetOrderAheadStatus each launch several emissions.
         */
        private set(value) {
            field = value
            updateOrderAheadStep()
        }

    /**
     * Only settable inside the class; callers read it through selectedOrderAheadType and change it
     * via orderAheadTypeSelected or the reset paths.
     */
    private var orderType: SkipOrderType? = null
        private set(value) {
            field = value
            updateOrderAheadStep()
        }

    val selectedOrderAheadType: SkipOrderType?
        get() = orderType

    /**
     * Initial property values do not run the custom setters, so this call is what publishes the
     * first step, ChoosePickupMethod, since orderType starts null.
     */
    init {
        updateOrderAheadStep()
    }

    // endregion

    // region Enums

    enum class OrderAheadBeginningStep {
        ChoosePickupMethod,
        ChooseYourVehicle,
        ReadyToGo
    }

    // endregion

    // region Public functions

    fun initializeOrderAheadAvailableHours(store: SkipStore) {
        // Each call launches its own coroutine, so the three time flows are filled independently
        // of one another.
        initializeCurbsideAvailableTime(store)
        initializeDriveThruAvailableTime(store)
        initializeCarryOutAvailableTime(store)
    }

    private fun initializeCurbsideAvailableTime(store: SkipStore) {
        clientScope.launch {
            // The current instant is passed so the next opening is searched from now; the
            // formatted time is only computed when today's hours report closed.
            _curbsideAvailableTime.emit(
                if (store.curbsideHours.todaysHours().isOpen) ""
                else store.curbsideHours.getNextAvailableDateTime(
                    Clock.System.now()
                ).getOpenTimeAmPm()
            )
        }
    }

    private fun initializeDriveThruAvailableTime(store: SkipStore) {
        clientScope.launch {
            _driveThruAvailableTime.emit(
                if (store.driveThruHours.todaysHours().isOpen) ""
                else store.driveThruHours.getNextAvailableDateTime(
                    Clock.System.now()
                ).getOpenTimeAmPm()
            )
        }
    }

    internal fun initializeCarryOutAvailableTime(store: SkipStore) {
        clientScope.launch {
            _carryOutAvailableTime.emit(
                if (store.orderAheadHours.todaysHours().isOpen) ""
                else store.orderAheadHours.getNextAvailableDateTime(
                    Clock.System.now()
                ).getOpenTimeAmPm()
            )
        }
    }

    // Determine the step for the Order Ahead Process
    private fun updateOrderAheadStep() {
        clientScope.launch {
            // Any order type other than the three handled ones emits nothing, leaving collectors
            // on the previously replayed step.
            when (orderType) {
                null -> {
                    _beginOrderAheadStep.emit(OrderAheadBeginningStep.ChoosePickupMethod)
                }
                SkipOrderType.CURBSIDE, SkipOrderType.DRIVE_THRU -> {
                    // For example, choosing DRIVE_THRU before any vehicle emits ChooseYourVehicle;
                    // selecting a vehicle afterwards re-runs this and emits ReadyToGo.
                    if (selectedVehicle == null) {
                        _beginOrderAheadStep.emit(OrderAheadBeginningStep.ChooseYourVehicle)
                    } else {
                        _beginOrderAheadStep.emit(OrderAheadBeginningStep.ReadyToGo)
                    }
                }
                SkipOrderType.PICKUP -> {
                    _beginOrderAheadStep.emit(OrderAheadBeginningStep.ReadyToGo)
                }
                else -> {}
            }
        }
    }

    // Set orderType
    fun orderAheadTypeSelected(type: SkipOrderType) {
        orderType = type
    }

    // Set the selected vehicle
    fun selectedVehicle(vehicle: OrderAheadVehicle) {
        selectedVehicle = vehicle
    }

    /**
     * Builds a new body on every read. The make is the text before the first space and the model
     * the rest: "Honda Civic Si" gives make "Honda" and model "Civic Si". A value with no space,
     * such as "Tesla", gives "Tesla" for both, since both calls return the whole string when the
     * space is missing.
     */
    val orderAheadRequestBody: OrderAheadOrderTypeRequestBody?
        get() {
            when (orderType) {
                SkipOrderType.CURBSIDE -> {
                    // With no vehicle chosen, the let block is skipped and control falls to the
                    // final return null.
                    selectedVehicle?.let { selectedVehicle ->
                        return OrderAheadOrderTypeCurbsideRequestBody(
                            carColor = selectedVehicle.color,
                            carMake = selectedVehicle.makeAndModel.substringBefore(" "),
                            carModel = selectedVehicle.makeAndModel.substringAfter(" "),
                            carType = selectedVehicle.type,
                            cartId = -1,
                            orderType = SkipOrderType.CURBSIDE
                        )
                    }
                }

                SkipOrderType.DRIVE_THRU -> {
                    selectedVehicle?.let { selectedVehicle ->
                        return OrderAheadOrderTypeDriveThruRequestBody(
                            carColor = selectedVehicle.color,
                            carMake = selectedVehicle.makeAndModel.substringBefore(" "),
                            carModel = selectedVehicle.makeAndModel.substringAfter(" "),
                            carType = selectedVehicle.type,
                            cartId = -1,
                            orderType = SkipOrderType.DRIVE_THRU
                        )
                    }
                }

                SkipOrderType.PICKUP -> {
                    return OrderAheadOrderTypePickupRequestBody(
                        cartId = -1,
                        orderType = SkipOrderType.PICKUP
                    )
                }
                else -> return null
            }
            return null
        }

    /**
     * Going back clears the choices that belong to later steps. The explicit update is needed for
     * ReadyToGo, where no setter runs, so the current step is re-emitted.
     */
    fun stepSelected(step: OrderAheadBeginningStep) {
        when (step) {
            OrderAheadBeginningStep.ChoosePickupMethod -> {
                orderType = null
                selectedVehicle = null
            }

            OrderAheadBeginningStep.ChooseYourVehicle -> {
                selectedVehicle = null
            }

            else -> {}
        }

        updateOrderAheadStep()
    }

    /**
     * Clearing both fields fires two step recalculations, each ending in ChoosePickupMethod.
     */
    fun resetOrderAheadStatus() {
        orderType = null
        selectedVehicle = null
    }

    // endregion
}
