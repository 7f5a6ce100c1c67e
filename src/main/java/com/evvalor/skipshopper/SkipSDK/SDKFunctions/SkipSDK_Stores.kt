package com.evvalor.skipshopper.SkipSDK.SDKFunctions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.SkipRetailer
import model.SkipStore
import model.SkipStoresResponse
import model.StoreAndRetailer

//******************** STORES AND RETAILERS REQUIRED ACTIONS ********************
/**
 *  Get Skip Business Details for Retailer
 * @param retailerId Skip ID for the requested retailer
 */
suspend fun SkipSDK.getRetailer(retailerId: Int): Flow<ResourceSkip<SkipRetailer>> = object : NetworkBoundResource<SkipRetailer, SkipRetailer>() {
    // Returns true whatever is cached, so every call queries the API.
    override fun shouldFetch(data: SkipRetailer?) = true
    // The first list passed to getStores holds retailer IDs. first() throws NoSuchElementException
    // if the response has no retailers, for example for an unknown ID.
    override suspend fun fetchFromNetwork() = api.getStores(listOf(retailerId), listOf()).retailers.first()
    override suspend fun saveNetworkResult(item: SkipRetailer) = database.upsertRetailers(listOf(item))
    override fun loadFromDb(): Flow<SkipRetailer> = flow { loadRetailerFromDb(retailerId) }
}.asFlow()

/**
 *  Get Store Details for a Single Store
 * @param storeId Skip ID for the requested store
 */
suspend fun SkipSDK.getStore(storeId: Int): Flow<ResourceSkip<SkipStore>> = object : NetworkBoundResource<SkipStore, SkipStore>() {
    override fun shouldFetch(data: SkipStore?) = true
    // Store IDs go in the second list. first() throws NoSuchElementException when the response
    // holds no stores.
    // Its retailer is kept too, for the screens that show the store's retailer.
    override suspend fun fetchFromNetwork() = api.getStores(listOf(), listOf(storeId)).also { database.upsertRetailers(it.retailers) }.stores.first()
    override suspend fun saveNetworkResult(item: SkipStore) = database.upsertStores(listOf(item))
    override fun loadFromDb(): Flow<SkipStore> = flow { loadStoreFromDb(storeId) }
}.asFlow()

/**
 * Get store and a retailer based on storeId
 * @param forceReload Force API check
 * @param storeId Skip ID for the requested store
 */
suspend fun SkipSDK.getStoreAndRetailerFromStoreId(forceReload: Boolean = true, storeId: Int): Flow<ResourceSkip<StoreAndRetailer>> = object : NetworkBoundResource<StoreAndRetailer, SkipStoresResponse>() {
    // Uses the network when forceReload is true, which is the default, or when nothing is cached
    // for storeId. With false, a cached value skips the API call.
    override fun shouldFetch(data: StoreAndRetailer?) = forceReload || data == null
    override suspend fun fetchFromNetwork() = api.getStores(listOf(), listOf(storeId))
    override suspend fun saveNetworkResult(item: SkipStoresResponse) {
        // Both stores and retailers from the response are saved, so later local loads can pair a
        // store with its retailer.
        database.upsertStores(item.stores)
        database.upsertRetailers(item.retailers)
    }
    override fun loadFromDb(): Flow<StoreAndRetailer> = flow { loadStoreAndRetailerFromDb(storeId) }
}.asFlow()

/**
 * Get all stores for a retailer
 * @param retailerId Skip ID for the requested retailer
 */
suspend fun SkipSDK.getStoresForRetailer(retailerId: Int): Flow<ResourceSkip<List<SkipStore>>> = object : NetworkBoundResource<List<SkipStore>, SkipStoresResponse>() {
    override fun shouldFetch(data: List<SkipStore>?) = true
    override suspend fun fetchFromNetwork() = api.getStores(listOf(retailerId), listOf())
    override suspend fun saveNetworkResult(item: SkipStoresResponse) {
        database.upsertStores(item.stores)
        database.upsertRetailers(item.retailers)
    }
    override fun loadFromDb(): Flow<List<SkipStore>> = flow { loadStoresForRetailerFromDb(retailerId) }
}.asFlow()
