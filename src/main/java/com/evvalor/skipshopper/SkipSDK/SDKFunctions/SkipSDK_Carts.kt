/*
 * Two shopper-cart sources. getCompletedCartsForStores builds a NetworkBoundResource whose four
 * overrides ask the backend for tendered carts, store them, and read them back from the local
 * database, and it returns that as a flow of ResourceSkip states. _orderAheadVehicles is a live
 * query on the stored vehicles. Both go through the SkipSDK object's api and database.
 */
package com.evvalor.skipshopper.SkipSDK.SDKFunctions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.CartListResponse
import model.CartQueryOrderAheadStatus
import model.OrderAheadVehicle
import model.SkipCart
import model.SkipCartStatus

/**
 * Largest number of past carts asked for at once.
 */
private const val COMPLETED_CARTS_LIMIT = 100

/**
 * Get the shopper's tendered carts at the given stores, only order-ahead carts or only Scan & Go carts
 * @param storeIds Skip IDs of the stores
 * @param isOrderAhead true for order-ahead carts, false for Scan & Go carts
 */
suspend fun SkipSDK.getCompletedCartsForStores(storeIds: List<Int>, isOrderAhead: Boolean): Flow<ResourceSkip<List<SkipCart>>> = object : NetworkBoundResource<List<SkipCart>, CartListResponse>() {
    // True whatever is cached, so every call asks the backend again.
    override fun shouldFetch(data: List<SkipCart>?) = true
    // One page from offset 0, so at most COMPLETED_CARTS_LIMIT tendered carts come back per call.
    override suspend fun fetchFromNetwork() = api.getCartsForShopper(
        cartIds = null,
        limit = COMPLETED_CARTS_LIMIT,
        offset = 0,
        orderAhead = if (isOrderAhead) CartQueryOrderAheadStatus.ONLY else CartQueryOrderAheadStatus.EXCLUDE,
        statuses = listOf(SkipCartStatus.TENDERED),
        storeIds = storeIds
    )
    override suspend fun saveNetworkResult(item: CartListResponse) = database.createCarts(item.carts)
    override fun loadFromDb(): Flow<List<SkipCart>> = flow {
        // Emits once, and does not follow later database changes. The filter splits the stores'
        // tendered carts by kind, the same split the request's ONLY or EXCLUDE made.
        emit(database.getTenderedCartsForStores(storeIds).filter { it.isOrderAheadCart() == isOrderAhead })
    }
}.asFlow()

/**
 * The shopper's saved order-ahead vehicles; emits again whenever they change.
 */
val _orderAheadVehicles: Flow<List<OrderAheadVehicle>>
    get() = SkipSDK.database.getOrderAheadVehiclesQuery().asFlow().mapToList()
