/*
 * Holds the store-picker state: it loads stores and retailers through SkipSDK into state flows,
 * passing retailer ids taken from the configured launch type. Selecting a store publishes it and
 * derives the states of the two shopping buttons from store hours, order-ahead hours, in-store
 * checks and order types. Map moves are debounced, so only the last move in a burst reloads nearby
 * stores, forcing past the distance check. All work runs in clientScope, and each data-bearing
 * response replaces both lists wholesale. A pager over the shopper's tendered carts is also
 * exposed.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.stores

import androidx.paging.PagingConfig

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getStore
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helper.isOpen
import com.evvalor.skipshopper.SkipSDK.helper.todaysHours
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.distanceInMilesTo
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.inStoreForOrderAhead
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.inStoreForScanAndGo
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.repository.StoresRepositorySkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.kuuurt.paging.multiplatform.Pager
import com.kuuurt.paging.multiplatform.PagingResult

import model.SkipCart
import model.SkipCartStatus
import model.SkipRetailer
import model.SkipSDKLaunchType
import model.SkipStore
import model.SkipStoreOrderType

import org.koin.core.component.inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect

class StoreViewModelSkip : SkipBaseViewModel(), SkipKoinComponent {
    private val repository : StoresRepositorySkip by inject()

    /**
     * Serves both as the paging load size and as the offset step between pages in the pager below.
     */
    internal val pageSize = 100

    internal val _stores = MutableStateFlow<List<SkipStore>>(mutableListOf())
    val stores: CFlow<List<SkipStore>> get() = _stores.asCommonFlow()

    internal val _retailers = MutableStateFlow<List<SkipRetailer>>(mutableListOf())
    val retailers: CFlow<List<SkipRetailer>> get() = _retailers.asCommonFlow()

    /**
     * This flow has no replay, so a collector that subscribes after a selection was emitted does
     * not receive that selection.
     */
    private val _selectedStore = MutableSharedFlow<SkipStore?>()
    val selectedStore: CFlow<SkipStore?> = _selectedStore.asCommonFlow()

    /**
     * Replay of one lets a screen that starts collecting late still get the most recent button
     * state.
     */
    internal val _leftShoppingButtonState = MutableSharedFlow<StoreShoppingButtonState>(replay = 1)
    val leftShoppingButtonState: CFlow<StoreShoppingButtonState> = _leftShoppingButtonState.asCommonFlow()

    internal val _rightShoppingButtonState = MutableSharedFlow<StoreShoppingButtonState>(replay = 1)
    val rightShoppingButtonState: CFlow<StoreShoppingButtonState> = _rightShoppingButtonState.asCommonFlow()


    private var mapMovementJob: Job? = null

    /**
     * Holds the device location at the last nearby fetch, so that fetch can be skipped until the
     * device moves at least 0.05 miles.
     */
    private var lastLocationWhenStoresWereRetrieved: LatLngSkip? = null

    fun getStores() {
        clientScope.launch {
            // Only emissions carrying data replace the lists; emissions with null data leave the
            // previous stores and retailers in place.
            SkipSDK.getStores(retailers = getRetailerIdsFromLaunchType()).collect { storeResponse ->
                storeResponse.data?.let {
                    _stores.value = it.stores
                    _retailers.value = it.retailers
                }
            }
        }
    }

    suspend fun getStore(storeId: Int): Flow<ResourceSkip<SkipStore>> = SkipSDK.getStore(storeId = storeId)


    fun getNearbyStores(force: Boolean = false, latLngSkip : LatLngSkip? = null) {
        // Returns when no device location is known, even if an explicit latLngSkip was passed.
        if (SkipSDK.maybeGetLastKnownLocation() == null) return
        // Unless forced, this skips the fetch while the device is within 0.05 miles (264 feet) of
        // where stores were last fetched. For example, a move of 0.03 miles does nothing.
        if (lastLocationWhenStoresWereRetrieved != null
            && SkipSDK.maybeGetLastKnownLocation() != null && !force
            && lastLocationWhenStoresWereRetrieved!!.distanceInMilesTo(SkipSDK.maybeGetLastKnownLocation()!!) < 0.05
        ) {
            return
        }
        // The location is recorded before the request starts, so a failed request still suppresses
        // unforced refetches near this spot.
        lastLocationWhenStoresWereRetrieved = SkipSDK.maybeGetLastKnownLocation()

        clientScope.launch {
            SkipSDK.getNearbyStores(retailers = getRetailerIdsFromLaunchType(), latLngSkip = latLngSkip).collect { storeResponse ->
                storeResponse.data?.let {
                    _stores.value = it.stores
                    _retailers.value = it.retailers
                }
            }
        }
    }

    /**
     * Builds the retailer filter for store requests: retailer and closestStoreForRetailer add all
     * their ids, store adds its one retailerID, and allSkip leaves the list empty.
     */
    private fun getRetailerIdsFromLaunchType(): ArrayList<Int> {
        val launchType = SkipSDKSettings.config.launchType
        val ids = arrayListOf<Int>()
        when (launchType) {
            is SkipSDKLaunchType.retailer -> { ids.addAll(launchType.ids) }
            is SkipSDKLaunchType.store -> { ids.add(launchType.retailerID) }
            is SkipSDKLaunchType.closestStoreForRetailer -> { ids.addAll(launchType.ids) }
            SkipSDKLaunchType.allSkip -> { }
        }
        return ids
    }

    private fun initializeButtonState(store : SkipStore) {
        // Both emits run in one coroutine, so the left state is always published before the right
        // one.
        clientScope.launch {
            _leftShoppingButtonState.emit(getScanNGoButtonType(store))
            _rightShoppingButtonState.emit(getOrderAheadButtonType(store))
        }
    }

    enum class StoreShoppingButtonState {

        AvailableScanNGo, AvailableOrderAhead, AvailableCarryOut, AvailablePickUp,
        UnavailableScanNGoRange, UnavailableScanNGoHours,
        UnavailableOrderAheadRange, UnavailableOrderAheadHours,
        UnavailableCarryOutRange, UnavailableCarryOutHours,
        UnavailablePickUpRange, UnavailablePickUpHours
    }

    /**
     * The hours check wins over the in-store check. A closed store reports UnavailableScanNGoHours
     * even when the shopper is also out of range. Range is reported only when the store is open.
     */
    internal fun getScanNGoButtonType(store : SkipStore) : StoreShoppingButtonState {
        return if (isOpen(todaysHours(store.storeHours)) && store.inStoreForScanAndGo()) {
            StoreShoppingButtonState.AvailableScanNGo
        } else {
            if (!isOpen(todaysHours(store.storeHours))) {
                StoreShoppingButtonState.UnavailableScanNGoHours
            } else {
                StoreShoppingButtonState.UnavailableScanNGoRange
            }
        }
    }

    internal fun getOrderAheadButtonType(store : SkipStore) : StoreShoppingButtonState {
        return if (isOpen(todaysHours(store.orderAheadHours)) && store.inStoreForOrderAhead()) {
            getAvailableOrderAheadButtonType(store)
        } else {
            getUnavailableOrderAheadButtonType(store)
        }
    }

    /**
     * A store with exactly one order type gets a specific label: DRIVE_THRU and CURBSIDE map to
     * PickUp, and PICKUP maps to CarryOut. Zero or several types fall to the generic
     * AvailableOrderAhead state. The size check keeps first() from throwing on an empty list.
     */
    private fun getAvailableOrderAheadButtonType(store : SkipStore) : StoreShoppingButtonState {

        return if (store.orderTypes.size == 1) {
            when (store.orderTypes.first()) {
                SkipStoreOrderType.DRIVE_THRU -> StoreShoppingButtonState.AvailablePickUp
                SkipStoreOrderType.PICKUP -> StoreShoppingButtonState.AvailableCarryOut
                SkipStoreOrderType.CURBSIDE -> StoreShoppingButtonState.AvailablePickUp
            }
        } else {
            StoreShoppingButtonState.AvailableOrderAhead
        }
    }

    /**
     * Reached when order ahead is closed or out of range. The hours check is repeated here, so a
     * closed window reports an Hours state and an open window means the range check failed.
     */
    private fun getUnavailableOrderAheadButtonType(store : SkipStore) : StoreShoppingButtonState {
        if (!isOpen(todaysHours(store.orderAheadHours))) {
            return if (store.orderTypes.size == 1) {

                when (store.orderTypes.first()) {
                    SkipStoreOrderType.DRIVE_THRU -> StoreShoppingButtonState.UnavailablePickUpHours
                    SkipStoreOrderType.PICKUP -> StoreShoppingButtonState.UnavailableCarryOutHours
                    SkipStoreOrderType.CURBSIDE -> StoreShoppingButtonState.UnavailablePickUpHours
                }
            } else {
                StoreShoppingButtonState.UnavailableOrderAheadHours
            }
        } else {
            return if (store.orderTypes.size == 1) {

                when (store.orderTypes.first()) {
                    SkipStoreOrderType.DRIVE_THRU -> StoreShoppingButtonState.UnavailablePickUpRange
                    SkipStoreOrderType.PICKUP -> StoreShoppingButtonState.UnavailableCarryOutRange
                    SkipStoreOrderType.CURBSIDE -> StoreShoppingButtonState.UnavailablePickUpRange
                }
            } else {
                StoreShoppingButtonState.UnavailableOrderAheadRange
            }
        }
    }

    fun selectStore(store: SkipStore?) {
        // The selection is emitted asynchronously, and button states are computed next, without
        // waiting for it.
        clientScope.launch {
            _selectedStore.emit(store)
        }

        // Selecting null publishes null but leaves the previously replayed button states
        // unchanged.
        store?.let {
            initializeButtonState(it)
        }
    }

    /**
     * The debounce delay, in milliseconds.
     */
    private var debouncePeriod: Long = 1_000
    fun userMovedMap(newCenterPoint: LatLngSkip) {
        // Cancelling the pending job restarts the wait. For example, moves at 0 ms and 400 ms
        // yield a single fetch at about 1400 ms, for the second center point.
        mapMovementJob?.cancel()

        mapMovementJob = clientScope.launch {
            delay(debouncePeriod)
            // Passing force as true bypasses the 0.05-mile check, because the user chose a new
            // area explicitly.
            getNearbyStores(true, newCenterPoint)
        }
    }

    // Offset-based paging of the shopper's tendered carts: the key is the offset of the page; a short page is the last.
    val pager : Pager<Int, SkipCart> = Pager(clientScope, PagingConfig(pageSize, enablePlaceholders = false, initialLoadSize = pageSize),
        initialKey = 0,
        getItems = { currentPage: Int, size: Int ->
            val response = SkipSDK.api.getCartsForShopper(
                statuses = listOf(SkipCartStatus.TENDERED),
                limit = size,
                offset = currentPage
            )

            PagingResult(
                items = response.carts,
                currentKey = currentPage,
                prevKey = { (currentPage - pageSize).takeIf { it >= 0 } },
                nextKey = { (currentPage + pageSize).takeIf { response.carts.size >= size } }
            )
        }
    )
}
