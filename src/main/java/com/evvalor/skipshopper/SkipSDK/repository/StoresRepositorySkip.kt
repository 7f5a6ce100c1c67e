/*
 * Serves nearby stores and retailers as a cold flow that first emits the database contents, then
 * fetches from the API when the cache is empty or a reload is forced. It uses the SDK's last known
 * location for the fetch, emits the network result and writes it back to the database. The API and
 * the database are injected lazily through Koin.
 */
package com.evvalor.skipshopper.SkipSDK.repository

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.SkipStoresResponse
import org.koin.core.component.inject

class StoresRepositorySkip : SkipKoinComponent {

    private val api: SkipApiInterface by inject()
    private val database: SkipDatabase by inject()

    suspend fun getNearbyStores(
        forceReload: Boolean,
        retailers: ArrayList<Int> = arrayListOf(),
        stores: ArrayList<Int> = arrayListOf()
    ): Flow<SkipStoresResponse> = flow {
        val cachedStores = database.getAllStores()
        val cachedRetailers = database.getAllRetailers()
        // Emit cached stores first
        emit(
            SkipStoresResponse(
                retailers = ArrayList(cachedRetailers),
                stores = ArrayList(cachedStores)
            )
        )
        // Fetch from the network if there are no cached stores or forceReload is true
        if (cachedStores.isEmpty() || forceReload) {
            // With no known location, both coordinates fall back to 0f, so the request is still
            // sent, for latitude 0 and longitude 0.
            val lat = SkipSDK.lastKnownLocation.value?.latitude?.toFloat() ?: 0f
            val lng = SkipSDK.lastKnownLocation.value?.longitude?.toFloat() ?: 0f
            val response = api.getStores(lat, lng, Int.MAX_VALUE, 100, stores, retailers)
            emit(response)
            // Store the stores and retailers fetched from the network
            database.upsertStores(response.stores)
            database.upsertRetailers(response.retailers)
        }
    }
}
