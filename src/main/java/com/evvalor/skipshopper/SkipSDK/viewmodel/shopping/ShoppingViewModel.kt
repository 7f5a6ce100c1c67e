/*
 * Drives a shopping trip from stored trip data. Starting a cart saves the trip and then reloads
 * the store's PLU list, the payment methods and the loyalty state; later requests read the cart
 * through currentTripCart. Each action runs a networkRequest flow in clientScope with a save
 * callback that stores the returned cart, and forwards every ResourceSkip result to a shared flow
 * the screens collect. The scanner flag allows one lookup at a time, and coupons that were put off
 * are remembered until the next trip is saved. Paying goes through ready, then tender, either here
 * or through the host's callbacks.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getStoreAndRetailerFromStoreId
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helper.isOpen
import com.evvalor.skipshopper.SkipSDK.helper.todaysHours
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.inStoreForScanAndGo
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.lists.ShoppingListsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.ActivateCouponsRequestBody
import model.AddActionRequestBody
import model.AddActionRequestType
import model.HelpActionRequestBody
import model.ItemCodeQuantitySkip
import model.LoyaltyCardSkip
import model.OrderAheadOrderTypeRequestBody
import model.PLUObjectSkip
import model.PaymentMethodParentSkip
import model.PaymentMethodSkip
import model.PriceChangeActionRequestBody
import model.ScanItemsRequestBody
import model.ShoppingListSkip
import model.SetItemsRequestBody
import model.ShopperCCReadyRequestBody
import model.ShopperThirdPartyReadyRequestBody
import model.ShoppingTripData
import model.SkipCart
import model.SkipCartItem
import model.SkipCartResponse
import model.SkipCouponStatus
import model.SkipCoupon
import model.SkipSDKPaymentType
import model.SkipStore
import model.StartOrderAheadCartRequestBody
import model.ToggleWalletSpendRequestBody
import org.koin.core.component.inject
import java.util.Locale

/**
 * Runs the shopping trip: starts Scan & Go and order-ahead carts, looks items up, adds them,
 * coupons, wallet, help and price checks, and readies and tenders the cart.
 */
class ShoppingViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()

    /**
     * An item looked up by code or chosen in search, with its other varieties (null when it has
     * none), waiting to be shown on the product card.
     */
    data class ScannedProduct(val product: SkipCartItem, val modifierProducts: List<SkipCartItem>?)

    /**
     * Mapped from SkipSDK.shoppingTripData, while the requests below read the cart through
     * currentTripCart.
     */
    val cart: CFlow<SkipCart?> = SkipSDK.shoppingTripData.map { it?.cart }.asCommonFlow()

    /**
     * With no replay, a result emitted while no screen collects is lost; the buffer of 16 lets
     * emit go on past a slow collector.
     */
    private val _startingCart = MutableSharedFlow<ResourceSkip<ShoppingTripData>>(extraBufferCapacity = 16)
    val startingCart: CFlow<ResourceSkip<ShoppingTripData>> = _startingCart.asCommonFlow()

    private val _setOrderAheadRequestType = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val setOrderAheadRequestType: CFlow<ResourceSkip<SkipCart>> = _setOrderAheadRequestType.asCommonFlow()

    private val _currentItem = MutableStateFlow<ScannedProduct?>(null)
    val currentItem: CFlow<ScannedProduct?> = _currentItem.asCommonFlow()

    /**
     * False while a lookup is pending; scanItem ignores codes until a lookup fails or
     * setScannerEnabled runs.
     */
    private val _scannerEnabled = MutableStateFlow(true)

    private val _scanningItem = MutableSharedFlow<ResourceSkip<ScannedProduct>>(extraBufferCapacity = 16)
    val scanningItem: CFlow<ResourceSkip<ScannedProduct>> = _scanningItem.asCommonFlow()

    private val _searchResults = MutableStateFlow<List<PLUObjectSkip>>(emptyList())
    val searchResults: CFlow<List<PLUObjectSkip>> = _searchResults.asCommonFlow()

    private val _currentOptionalCoupon = MutableStateFlow<SkipCoupon?>(null)
    val currentOptionalCoupon: CFlow<SkipCoupon?> = _currentOptionalCoupon.asCommonFlow()
    /**
     * Ids of optional coupons not to offer again, either put off or already tried; the set is
     * cleared only when a trip is saved.
     */
    private val couponsSavedForLater = mutableSetOf<String?>()

    /**
     * Results of coupon, wallet, help and price check requests and of unreadying.
     */
    private val _cartUpdate = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val cartUpdate: CFlow<ResourceSkip<SkipCart>> = _cartUpdate.asCommonFlow()

    /**
     * Readying and tendering with a saved card; SUCCESS carries the tendered cart.
     */
    private val _checkingOut = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val checkingOut: CFlow<ResourceSkip<SkipCart>> = _checkingOut.asCommonFlow()

    /**
     * A host payment method (not Google Pay) whose cart is ready: the screen asks the host for
     * what it needs to pay.
     */
    private val _thirdPartyPaymentReady = MutableSharedFlow<SkipSDKPaymentMethod>(extraBufferCapacity = 4)
    val thirdPartyPaymentReady: CFlow<SkipSDKPaymentMethod> = _thirdPartyPaymentReady.asCommonFlow()

    private val _thirdPartyTendering = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val thirdPartyTendering: CFlow<ResourceSkip<SkipCart>> = _thirdPartyTendering.asCommonFlow()

    /**
     * Emitted when the shopper pays without any payment method.
     */
    private val _paymentMethodNeeded = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val paymentMethodNeeded: CFlow<Unit> = _paymentMethodNeeded.asCommonFlow()

    private val _connectedPaymentMethod = MutableStateFlow<PaymentMethodParentSkip?>(null)
    val connectedPaymentMethod: CFlow<PaymentMethodParentSkip?> = _connectedPaymentMethod.asCommonFlow()
    /**
     * The shopper's explicit choice is kept apart so that loadConnectedPaymentMethod can find it
     * again in the reloaded list.
     */
    private var chosenPaymentMethod: PaymentMethodParentSkip? = null

    private val _connectedLoyaltyCard = MutableStateFlow<LoyaltyCardSkip?>(null)
    val connectedLoyaltyCard: CFlow<LoyaltyCardSkip?> = _connectedLoyaltyCard.asCommonFlow()

    private val _loyaltyCanBeAttached = MutableStateFlow(false)
    val loyaltyCanBeAttached: CFlow<Boolean> = _loyaltyCanBeAttached.asCommonFlow()

    /**
     * The host payment method being paid with, for tenderSkipCart once the cart is tendered.
     */
    private var thirdPartyPaymentMethod: SkipSDKPaymentMethod? = null

    private val _activeShoppingList = MutableStateFlow<ShoppingListSkip?>(null)
    val activeShoppingList: CFlow<ShoppingListSkip?> = _activeShoppingList.asCommonFlow()

    /**
     * The tendered cart whose order-complete (or order-placed) screen was shown, so it opens once.
     */
    var shownCompletedCartId: Int? = null

    init {
        // Each cart emission picks the optional coupon again, so a change in the cart's coupons
        // updates the offer.
        cart.onEach { updateOptionalCoupon(it) }.launchIn(clientScope)
    }

    /**
     * Scan & Go needs the store open today and the shopper in it.
     */
    fun canStartScanNGoCart(store: SkipStore): Boolean =
        isOpen(todaysHours(store.storeHours)) && store.inStoreForScanAndGo()

    fun startScanNGoCart(storeId: Int) {
        // Results go straight to startingCart; saving the trip also reloads the store data through
        // saveTrip.
        networkRequest(save = { trip: ShoppingTripData -> saveTrip(trip) }) { api.startScanNGoCart(storeId) }
            .onEach { _startingCart.emit(it) }
            .launchIn(clientScope)
    }

    /**
     * Starts the cart, then sends the chosen pickup method and vehicle for it; startingCart
     * reports SUCCESS once both are done (a failed order type leaves the one the cart started with).
     */
    fun startOrderAheadCart(storeId: Int, orderAheadRequestBody: OrderAheadOrderTypeRequestBody) {
        clientScope.launch {
            networkRequest(save = { trip: ShoppingTripData -> saveTrip(trip) }) {
                api.startOrderAheadCart(StartOrderAheadCartRequestBody(storeId, orderAheadRequestBody.orderType))
            }.collect { result ->
                val trip = result.data
                if (result.status != ResourceStatus.SUCCESS || trip == null) {
                    _startingCart.emit(result)
                    return@collect
                }
                // cartId is written into the caller's body object, which the order-type request
                // then sends.
                orderAheadRequestBody.cartId = trip.cart.id
                // collect waits for this flow to end, so startingCart reports SUCCESS only after
                // the order-type request has finished, whatever its result.
                networkRequest(save = ::saveCart) { api.setOrderAheadRequestType(orderAheadRequestBody) }
                    .collect { _setOrderAheadRequestType.emit(it.mapData { response -> response.cart }) }
                // The database copy is preferred because saveCart may have replaced its cart; the
                // started trip is the fallback.
                _startingCart.emit(ResourceSkip.success(database.getShoppingTripData() ?: trip))
            }
        }
    }

    /**
     * Runs as the save step of a new trip. It stores the trip, forgets coupons put off earlier,
     * then loads the PLU list, payment methods and loyalty state. loadConnectedPaymentMethod runs
     * on its own in clientScope, while the other two loads finish before this returns.
     */
    private suspend fun saveTrip(trip: ShoppingTripData) {
        database.upsertShoppingTripData(trip)
        couponsSavedForLater.clear()
        loadPLUList(trip.cart.storeId)
        loadConnectedPaymentMethod()
        loadLoyalty(trip.cart.storeId)
    }

    private fun saveCart(response: SkipCartResponse) {
        database.updateShoppingTripCart(response.cart)
    }

    /**
     * The stored list for the store is replaced only when the download succeeds.
     */
    private suspend fun loadPLUList(storeId: Int) {
        try {
            database.upsertPLUListForStore(storeId, api.getPLUListForStore(storeId).pluList)
        } catch (e: Exception) {
            // Search then finds nothing; scanning still works.
        }
    }

    /**
     * Uses the list stored for the current trip's store; it is empty without a trip or a stored
     * list.
     */
    private fun pluList(): List<PLUObjectSkip> =
        currentTripCart()?.let { database.getPLUListForStore(it.storeId) } ?: emptyList()

    /**
     * Looks an item up by the code scanned (or typed in place of the camera). The scanner stays
     * off until setScannerEnabled, so one code is handled at a time.
     */
    fun scanItem(code: String) {
        // Blank codes, and codes arriving while a lookup is pending, are dropped; the rest are
        // trimmed before the lookup.
        if (!_scannerEnabled.value || code.isBlank()) return
        _scannerEnabled.value = false
        lookUpItem(code.trim())
    }

    /**
     * Search results are PLU items; the chosen one is looked up like a scanned code.
     */
    fun searchResultSelected(item: PLUObjectSkip) {
        // Selecting a result skips the enabled check but still turns the scanner off.
        _scannerEnabled.value = false
        lookUpItem(item.completeItemCode)
    }

    /**
     * Asks for the code together with the other varieties of its UPC, so the product card can
     * offer them.
     */
    private fun lookUpItem(code: String) {
        // Without a trip nothing is sent and nothing is emitted on scanningItem.
        val cartId = currentTripCart()?.id ?: return
        // The UPC is the part of the code before the first dash, so "012345-2" has UPC "012345"; a
        // code without a dash is its own UPC.
        val upc = code.substringBefore("-")
        val varieties = pluList().filter { it.upc == upc }.map { it.completeItemCode }
        // With one stored variety or none, only the given code is sent. Three PLU entries sharing
        // the UPC send their three complete codes.
        val codes = if (varieties.size > 1) varieties else listOf(code)
        networkRequest { api.getItemDetails(ScanItemsRequestBody(cartId, codes)) }
            .onEach { result ->
                val scanned = result.mapData { response ->
                    val product = response.items.firstOrNull { it.completeItemCode == code || it.upc == code }
                        ?: response.items.first()
                    // Other varieties are offered only when the response holds more than one item.
                    ScannedProduct(product, response.items.takeIf { it.size > 1 })
                }
                // Success sets currentItem, and an error turns the scanner back on. Loading and
                // success leave it off until setScannerEnabled runs, and every status is emitted
                // on scanningItem.
                if (scanned.status == ResourceStatus.SUCCESS) {
                    _currentItem.value = scanned.data
                } else if (scanned.status == ResourceStatus.ERROR) {
                    _scannerEnabled.value = true
                }
                _scanningItem.emit(scanned)
            }
            .launchIn(clientScope)
    }

    fun searchByText(text: String) {
        // A case-insensitive substring test on display name or description, in the default locale;
        // an empty query clears the results.
        val query = text.trim().lowercase(Locale.getDefault())
        _searchResults.value = if (query.isEmpty()) emptyList() else pluList().filter {
            it.displayName.lowercase(Locale.getDefault()).contains(query) ||
                it.description.lowercase(Locale.getDefault()).contains(query)
        }
    }

    fun searchByCode(code: String) {
        val query = code.trim()
        _searchResults.value = if (query.isEmpty()) emptyList() else pluList().filter {
            // A prefix match on UPC or complete item code, so "0123" finds "012345".
            it.upc.startsWith(query) || it.completeItemCode.startsWith(query)
        }
    }

    fun resetCurrentItem() {
        _currentItem.value = null
    }

    fun setScannerEnabled() {
        _scannerEnabled.value = true
    }

    /**
     * Adds the product at this quantity on top of what the cart has of it; a weighed product
     * added with 0.0 waits to be weighed.
     */
    fun addProductToCart(product: SkipCartItem, quantity: Double) {
        val inCart = currentTripCart()?.items?.firstOrNull { it.completeItemCode == product.completeItemCode }
        // Quantities add up: 1.0 in the cart plus 2.0 added sends 3.0, because the request carries
        // the total.
        val total = (inCart?.quantity?.toDoubleOrNull() ?: 0.0) + quantity
        setItemQuantity(product.completeItemCode, total)
    }

    private fun setItemQuantity(itemCode: String, quantity: Double) {
        // Without a trip nothing is sent. Results go to productAddEvents, the flow the product
        // card also emits to and listens on.
        val cartId = currentTripCart()?.id ?: return
        networkRequest(save = ::saveCart) {
            api.setItems(SetItemsRequestBody(cartId, listOf(ItemCodeQuantitySkip(itemCode, quantity))))
        }.onEach { productAddEvents.emit(it.mapData { response -> response.cart }) }
            .launchIn(clientScope)
    }

    /**
     * The first optional coupon the cart offers that is neither applied nor put off.
     */
    private fun updateOptionalCoupon(cart: SkipCart?) {
        // Only ACTIVE counts as applied, so an optional coupon in any other status can be offered.
        _currentOptionalCoupon.value = cart?.coupons?.firstOrNull {
            it.optional && it.status != SkipCouponStatus.ACTIVE && it.id !in couponsSavedForLater
        }
    }

    fun saveCouponForLater() {
        couponsSavedForLater += _currentOptionalCoupon.value?.id
        // Filtering again at once moves the offer to the next optional coupon without waiting for
        // a cart change.
        updateOptionalCoupon(currentTripCart())
    }

    fun applyOptionalCoupon() {
        val coupon = _currentOptionalCoupon.value ?: return
        val cartId = currentTripCart()?.id ?: return
        // The coupon is captured before the request, so the completion handler marks the one that
        // was sent even if the offer has moved on.
        cartRequest { api.activateCoupons(ActivateCouponsRequestBody(cartId, listOfNotNull(coupon.id))) }
            .invokeOnCompletion {
                // Not offered again this trip, whether or not it could be applied.
                couponsSavedForLater += coupon.id
                updateOptionalCoupon(currentTripCart())
            }
    }

    fun toggleWalletSpend(apply: Boolean) {
        val cart = currentTripCart() ?: return
        // Binding the cart's own state to the switch is no change.
        if ((cart.walletBalance?.applied ?: false) == apply) return
        val cartId = cart.id
        cartRequest { api.setSpendingWalletBalance(ToggleWalletSpendRequestBody(cartId, apply)) }
    }

    fun requestGeneralHelp() {
        val cartId = currentTripCart()?.id ?: return
        // The message text is sent to the store as written.
        addAction(HelpActionRequestBody(cartId, AddActionRequestType.help, "The shopper asked for help"))
    }

    /**
     * Asks the store to check the price of an item; the cart then shows the suggested price.
     */
    fun requestPriceCheck(item: SkipCartItem, suggestedPrice: Double) {
        val cartId = currentTripCart()?.id ?: return
        addAction(PriceChangeActionRequestBody(cartId, AddActionRequestType.price_change, item.completeItemCode, suggestedPrice))
    }

    private fun addAction(body: AddActionRequestBody) {
        cartRequest { api.addAction(body) }
    }

    /**
     * The shared path for coupon, wallet and action requests stores the returned cart and emits
     * each result on cartUpdate. It returns the Job so that callers can attach a completion
     * handler.
     */
    private fun cartRequest(call: suspend () -> SkipCartResponse) =
        networkRequest(save = ::saveCart, call = call)
            .onEach { _cartUpdate.emit(it.mapData { response -> response.cart }) }
            .launchIn(clientScope)

    /**
     * Pays with the connected payment method: a saved card is readied and tendered here; a host
     * method readies the cart and goes to the host (thirdPartyPaymentReady); without any method
     * paymentMethodNeeded is emitted.
     */
    fun payForCart() {
        val cart = currentTripCart() ?: return
        // The connected method's type picks the route; null or any other type counts as no method.
        when (val method = _connectedPaymentMethod.value) {
            is PaymentMethodSkip -> readyAndTender(cart, method)
            is SkipSDKPaymentMethod -> readyThirdParty(cart, method)
            else -> _paymentMethodNeeded.tryEmit(Unit)
        }
    }

    private fun readyAndTender(cart: SkipCart, method: PaymentMethodSkip) {
        // A saved card without an id is not paid with, and nothing is emitted.
        val methodId = method.id ?: return
        clientScope.launch {
            networkRequest(save = { ready -> database.updateShoppingTripCart(ready.cart) }) {
                api.readyVerifiedCreditCardCart(ShopperCCReadyRequestBody(cart.id, false, methodId))
            }.collect { ready ->
                if (ready.status != ResourceStatus.SUCCESS) {
                    _checkingOut.emit(ready.mapData { it.cart })
                    return@collect
                }
                // The store may ask for a moment between readying and tendering.
                delay((ready.data?.tenderAllowedDelay ?: 0) * 1000L)
                // The tender's loading, success and error all reach checkingOut, so a success
                // there carries the tendered cart.
                networkRequest(save = ::saveCart) { api.tenderCart(cart.id) }
                    .collect { _checkingOut.emit(it.mapData { response -> response.cart }) }
            }
        }
    }

    private fun readyThirdParty(cart: SkipCart, method: SkipSDKPaymentMethod) {
        // Remembered so that setThirdPartyCartToTendering can charge it after tendering.
        thirdPartyPaymentMethod = method
        networkRequest(save = { ready -> database.updateShoppingTripCart(ready.cart) }) {
            api.readyThirdParty(ShopperThirdPartyReadyRequestBody(cart.id, false))
        }.onEach { ready ->
            _checkingOut.emit(ready.mapData { it.cart }.takeIf { it.status != ResourceStatus.SUCCESS } ?: ResourceSkip.loading(null))
            if (ready.status == ResourceStatus.SUCCESS) {
                // Google Pay: the host opens its sheet for the total (SkipUISDK.launchGooglePayRequest).
                if (method.paymentType == SkipSDKPaymentType.googlepay) {
                    // Uses the readied cart's total, falling back to the total of the cart read
                    // before the request.
                    SkipSDKSettings.config.callbacks.tenderSkipCart(cart.id, method, ready.data?.cart?.total ?: cart.total)
                } else {
                    _thirdPartyPaymentReady.emit(method)
                }
            }
            // A failed ready forgets the method, so a later tender does not call the host.
            if (ready.status == ResourceStatus.ERROR) thirdPartyPaymentMethod = null
        }.launchIn(clientScope)
    }

    /**
     * The host has what it needs to pay (Google Pay data or its own input): the cart is tendered,
     * then a host method other than Google Pay is asked to charge it through tenderSkipCart.
     */
    fun setThirdPartyCartToTendering() {
        val cartId = currentTripCart()?.id ?: return
        // Each result goes to both thirdPartyTendering and checkingOut.
        networkRequest(save = ::saveCart) { api.tenderThirdParty(cartId) }
            .onEach { result ->
                val tendered = result.mapData { it.cart }
                _thirdPartyTendering.emit(tendered)
                _checkingOut.emit(tendered)
                val method = thirdPartyPaymentMethod
                // Google Pay was already handed to tenderSkipCart during readying. Other host
                // methods are charged here with the tendered total, or with an empty string when
                // the total is missing.
                if (tendered.status == ResourceStatus.SUCCESS && method != null && method.paymentType != SkipSDKPaymentType.googlepay) {
                    SkipSDKSettings.config.callbacks.tenderSkipCart(cartId, method, tendered.data?.total ?: "")
                }
                // The method is cleared only on success, so a failed tender can be retried with
                // the same method.
                if (tendered.status == ResourceStatus.SUCCESS) thirdPartyPaymentMethod = null
            }
            .launchIn(clientScope)
    }

    /**
     * Back to shopping after a payment that did not go through.
     */
    fun unreadyCart() {
        val cartId = currentTripCart()?.id ?: return
        thirdPartyPaymentMethod = null
        // The unready result arrives on cartUpdate, while checkingOut is reset to uninitialized at
        // once without waiting for it.
        cartRequest { api.unreadyCart(cartId) }
        _checkingOut.tryEmit(ResourceSkip.uninitialized())
    }

    /**
     * The shopper's latest shopping list, to check off while scanning.
     */
    fun loadActiveShoppingList() {
        clientScope.launch {
            // The first stored list shows at once and is then replaced by the first list of the
            // server's first page. The downloaded lists are stored as well.
            _activeShoppingList.value = database.getAllShoppingLists().firstOrNull()
            try {
                val lists = api.getShoppingLists(ShoppingListsViewModel.PAGE_SIZE, 0).shoppingLists
                database.createShoppingLists(lists)
                _activeShoppingList.value = lists.firstOrNull()
            } catch (e: Exception) {
                // The stored list stays.
            }
        }
    }

    /**
     * Reloads the shopper's payment methods, which replace the stored ones; the connected one is
     * the method the shopper chose while it still exists, else the host's preferred method, else
     * the preferred saved card, else the first of either.
     */
    fun loadConnectedPaymentMethod() {
        networkRequest(save = { response ->
            database.removeAllPaymentMethods()
            database.createPaymentMethods(response.paymentMethods)
        }) { api.getPaymentMethods() }
            .onEach { result ->
                if (result.status == ResourceStatus.LOADING) return@onEach
                val wallets = SkipSDKSettings.config.wallets
                val chosen = chosenPaymentMethod
                // The chosen method is found again by class, id and description, because a reload
                // yields new objects. With nothing chosen this step never matches, since javaClass
                // is never null.
                _connectedPaymentMethod.value = (wallets + database.getAllPaymentMethods() + database.getAllZiplinePaymentMethods())
                    .firstOrNull { it.javaClass == chosen?.javaClass && it.id == chosen?.id && it.description == chosen?.description }
                    ?: wallets.firstOrNull { it.preferred }
                    ?: database.getAllPreferredPaymentMethods().firstOrNull()
                    ?: wallets.firstOrNull()
                    ?: database.getAllPaymentMethods().firstOrNull()
            }
            .launchIn(clientScope)
    }

    /**
     * Pays with this method from now on in this trip.
     */
    fun selectPaymentMethod(paymentMethod: PaymentMethodParentSkip) {
        // The choice survives reloads in loadConnectedPaymentMethod as long as a method with the
        // same class, id and description is still listed.
        chosenPaymentMethod = paymentMethod
        _connectedPaymentMethod.value = paymentMethod
    }

    /**
     * Loyalty can be attached where the retailer enrolls members; the connected card is the
     * shopper's card for that retailer.
     */
    private suspend fun loadLoyalty(storeId: Int) {
        // Runs getStoreAndRetailerFromStoreId to completion before the store and retailer are read
        // from the database.
        SkipSDK.getStoreAndRetailerFromStoreId(storeId = storeId).collect()
        try {
            database.createLoyaltyPrograms(api.getLoyaltyCards().loyaltyCards)
        } catch (e: Exception) {
            // The stored store, retailer and cards are used.
        }
        // Without a stored store, the loyalty state keeps its previous values.
        val retailerId = database.getStore(storeId)?.retailerId ?: return
        // A retailer missing from the database counts as no enrollment.
        _loyaltyCanBeAttached.value = database.getRetailerById(retailerId)?.loyaltyEnrollment ?: false
        _connectedLoyaltyCard.value = database.getAllLoyaltyCards().firstOrNull { it.retailerId == retailerId }
    }
}
