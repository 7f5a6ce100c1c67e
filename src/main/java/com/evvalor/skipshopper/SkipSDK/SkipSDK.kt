/*
 * Serves as the SDK's single entry point, exposing the signed-in shopper, authentication and
 * shopping-trip rows as flows that re-emit when their queries change. It also offers store and
 * retailer lookups that emit the cached copy first and then the network copy, writing the network
 * copy back into the database. The database and API are resolved lazily through Koin, but the
 * query flows are built while the object initialises. Koin must therefore be able to supply a
 * SkipDatabase before SkipSDK is first touched. The callers' last known location is shared state
 * that every location-based store request reads.
 */
package com.evvalor.skipshopper.SkipSDK

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToOneOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import model.ReferralCodeResponseSkip
import model.SkipAuthentication
import model.SkipShopper
import model.SkipStoresResponse
import org.koin.core.component.inject

object SkipSDK : SkipKoinComponent {

    internal val database: SkipDatabase by inject()
    internal val api: SkipApiInterface by inject()

    private val _shopper = database.skipShopperQuery.asFlow().mapToOneOrNull()
    private val _shopperAuth = database.skipAuthenticationQuery.asFlow().mapToOneOrNull()

    private val _shoppingTripData = database.shoppingTripDataQuery.asFlow().mapToOneOrNull()

    val shoppingTripData = _shoppingTripData.asCommonFlow()

    val shopper = _shopper.asCommonFlow()

    /**
     * Holds null until the authentication query first emits, and goes back to null whenever that
     * query has no row, because mapToOneOrNull emits null for an empty result.
     */
    val authentication = MutableStateFlow<SkipAuthentication?>(null)
    /**
     * Null until a caller sets it. Store requests then fall back to latitude and longitude 0f.
     */
    val lastKnownLocation = MutableStateFlow<LatLngSkip?>(null)



    init {
        _shopperAuth.asCommonFlow().watch { authentication.value = it }
    }

    /**
     * Builds a new query flow on each call, unlike the shared shopper property.
     */
    internal fun getShopperFlow(): Flow<SkipShopper?> {
        return database.skipShopperQuery.asFlow().mapToOneOrNull()
    }

    /**
     * Emits cached stores in database order, not sorted by distance. The network response is
     * emitted before it is upserted, so a collector sees fresh data before it is written. If the
     * API call throws, the flow fails after the cached emission and nothing is saved.
     */
    suspend fun getNearbyStores(forceReload: Boolean, retailers:ArrayList<Int> = ArrayList(), stores:ArrayList<Int> = ArrayList()): Flow<SkipStoresResponse> = flow {

        //get database stores first
        val dbStores = database.allStores
        val dbRetailers = database.allRetailers
        //emit db
        val storesResponse = SkipStoresResponse(ArrayList(dbRetailers), ArrayList(dbStores))
        emit(storesResponse)

        // With no known location, the request is sent for 0,0. Int.MAX_VALUE leaves the search
        // radius unbounded, so the 100 nearest stores come back.
        if (forceReload || dbStores.isEmpty()) {
            // latitude, longitude, radius in meters, limit, store ids, retailer ids
            val response = api.getStores(
                lastKnownLocation.value?.latitude?.toFloat() ?: 0f,
                lastKnownLocation.value?.longitude?.toFloat() ?: 0f,
                Int.MAX_VALUE,
                100,
                stores,
                retailers
            )

            emit(response)


            database.upsertStores(response.stores)
            database.upsertRetailers(response.retailers)
        }
    }

    /**
     * An explicit latLngSkip wins over lastKnownLocation, which wins over 0f. For example, with
     * latLngSkip null and a last known location of 45.5, -73.6, the request uses 45.5f and -73.6f.
     * The position is sent as Float, so precision is lost.
     */
    suspend fun getNearbyStores(retailers:ArrayList<Int> = ArrayList(), stores:ArrayList<Int> = ArrayList(), latLngSkip: LatLngSkip? = null): Flow<ResourceSkip<SkipStoresResponse>> {
        return object: NetworkBoundResource<SkipStoresResponse, SkipStoresResponse>() {

            override suspend fun saveNetworkResult(item: SkipStoresResponse) {
                database.upsertStoresAndRetailers(item)
            }

            /**
             * Returns true regardless of the cached data, so every collection goes to the network.
             */
            override fun shouldFetch(data: SkipStoresResponse?): Boolean = true

            override fun loadFromDb(): Flow<SkipStoresResponse> = flow {
                val dbStores = database.allStores
                val dbRetailers = database.allRetailers
                // Sorts ascending by calculatedDistance, so the nearest cached store comes first.
                emit(SkipStoresResponse(ArrayList(dbRetailers), ArrayList(dbStores.sortedBy { it.calculatedDistance })))
            }

            override suspend fun fetchFromNetwork(): SkipStoresResponse {
                // latitude, limit, longitude, offset, radius in meters, retailer ids
                return api.getNearbyStores(
                    latLngSkip?.latitude?.toFloat() ?:lastKnownLocation.value?.latitude?.toFloat() ?: 0f,
                    100,
                    latLngSkip?.longitude?.toFloat() ?:lastKnownLocation.value?.longitude?.toFloat() ?: 0f,
                    0,
                    Int.MAX_VALUE,
                    retailers
                )
            }

            override fun onFetchFailed() {
                //no op
            }


        }.asFlow()
    }

    /**
     * Looks stores up only by store and retailer ids, with no location arguments.
     */
    suspend fun getStores(retailers:ArrayList<Int> = ArrayList(), stores:ArrayList<Int> = ArrayList()):Flow<ResourceSkip<SkipStoresResponse>> {
        return object: NetworkBoundResource<SkipStoresResponse, SkipStoresResponse>() {
            override suspend fun saveNetworkResult(item: SkipStoresResponse) {
                database.upsertStoresAndRetailers(item)
            }

            override fun shouldFetch(data: SkipStoresResponse?): Boolean = true

            override fun loadFromDb(): Flow<SkipStoresResponse> = flow {
                val dbStores = database.allStores
                val dbRetailers = database.allRetailers
                emit(SkipStoresResponse(ArrayList(dbRetailers), ArrayList(dbStores.sortedBy { it.calculatedDistance })))
            }

            override suspend fun fetchFromNetwork(): SkipStoresResponse {
                return api.getStores(storeIDs = stores, retailerIDs = retailers)
            }

            override fun onFetchFailed() {
                //no op
            }


        }.asFlow()
    }

    /**
     * Unlike the forceReload overload of getNearbyStores, this overload sends a 100 m radius with
     * Int.MAX_VALUE as the limit.
     */
    suspend fun getStores(forceReload: Boolean, retailers:ArrayList<Int> = ArrayList(), stores:ArrayList<Int> = ArrayList()): Flow<SkipStoresResponse> = flow {

        //get database stores first
        val dbStores = database.allStores
        val dbRetailers = database.allRetailers
        //emit db
        val storesResponse = SkipStoresResponse(ArrayList(dbRetailers), ArrayList(dbStores.sortedBy { it.calculatedDistance }))
        emit(storesResponse)

        if (forceReload || dbStores.isEmpty()) {
            val response = api.getStores(
                latitude = lastKnownLocation.value?.latitude?.toFloat() ?: 0f,
                longitude = lastKnownLocation.value?.longitude?.toFloat() ?: 0f,
                radiusInMeters = 100,
                limit = Int.MAX_VALUE,
                storeIDs = stores,
                retailerIDs = retailers
            )

            emit(response)

            handleStoresResponseReceived(response)
        }
    }

    /**
     * Reads synchronously on the calling thread and sorts the same way as loadFromDb.
     */
    fun getCachedStoresResponse(): SkipStoresResponse {
        val dbStores = database.allStores
        val dbRetailers = database.allRetailers
        return SkipStoresResponse(ArrayList(dbRetailers), ArrayList(dbStores.sortedBy { it.calculatedDistance  }))
    }

    /**
     * Writes stores and retailers through two separate upserts rather than the combined
     * upsertStoresAndRetailers.
     */
    private fun handleStoresResponseReceived(storesResponse: SkipStoresResponse) {
        database.upsertStores(storesResponse.stores)
        database.upsertRetailers(storesResponse.retailers)
    }

    /**
     * Emits one value. Any API error surfaces when the flow is collected, not when this function
     * returns.
     */
    suspend fun getShopperReferralCode(): Flow<ReferralCodeResponseSkip> = flow {
        emit(api.getShopperReferralCode())
    }

    suspend fun getShopperReferralCodeSync(): ReferralCodeResponseSkip = api.getShopperReferralCode()

    /**
     * Returns null when no shopper row exists.
     */
    fun getShopper() = database.skipShopperQuery.executeAsOneOrNull()

    /**
     * Uses executeAsOne, which throws when the trip-data query returns no row, so getCurrentCart
     * throws in that case as well.
     */
    fun getShoppingTripData() = database.shoppingTripDataQuery.executeAsOne()

    fun maybeGetLastKnownLocation(): LatLngSkip? = lastKnownLocation.value

    fun getCurrentCart() = getShoppingTripData().cart

    /**
     * Leaves lastKnownLocation unchanged.
     */
    fun logoutOfSkip() {
        database.clearDatabase()
    }
}
