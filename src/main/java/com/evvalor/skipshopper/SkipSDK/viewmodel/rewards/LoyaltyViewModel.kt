/*
 * Supports an SDK launch for one retailer. getSDKOnboardingData returns a NetworkBoundResource
 * flow that emits the cached store and retailer only when they belong to the requested retailer,
 * always fetches, and caches the fetched pair. addLoyaltyProgram links a card and updates only the
 * database, publishing no state.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.rewards

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import model.AddLoyaltyRequestBody
import model.DeleteLoyaltyCardRequestBody
import model.SDKOnboardingData
import org.koin.core.component.inject

/**
 * Links the host's loyalty credentials to the retailer's loyalty program.
 */
class LoyaltyViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val api: SkipApiInterface by inject()
    private val database: SkipDatabase by inject()

    /**
     * The retailer (with its loyalty programs) the SDK was launched for: the cached one first, when
     * it is that retailer, then the fetched one.
     */
    fun getSDKOnboardingData(retailerId: Int): Flow<ResourceSkip<SDKOnboardingData>> {
        return object : NetworkBoundResource<SDKOnboardingData, SDKOnboardingData>() {
            override suspend fun saveNetworkResult(item: SDKOnboardingData) {
                database.upsertSDKOnboardingData(item.store, item.retailer)
            }

            override fun shouldFetch(data: SDKOnboardingData?): Boolean = true

            override fun loadFromDb(): Flow<SDKOnboardingData> = flow {
                // Cached data for a different retailer emits nothing rather than showing another
                // retailer's details.
                database.getSDKOnboardingData()?.takeIf { it.retailer.id == retailerId }?.let { emit(it) }
            }

            override suspend fun fetchFromNetwork(): SDKOnboardingData {
                // Requests only this retailer, with an empty second list.
                val response = api.getStores(listOf(retailerId), listOf())
                // The store is null when the response has no store of the retailer; first throws
                // when the retailer itself is missing, so that fetch fails.
                return SDKOnboardingData(
                    response.stores.firstOrNull { it.retailerId == retailerId },
                    response.retailers.first { it.id == retailerId }
                )
            }
        }.asFlow()
    }

    /**
     * Adds the loyalty card and keeps it in place of any stored card of that program. A failure
     * leaves the stored cards as they are.
     */
    fun addLoyaltyProgram(body: AddLoyaltyRequestBody) {
        clientScope.launch {
            try {
                val card = api.addLoyaltyProgram(body).loyaltyCard
                // Deleting before inserting keeps a single card for each program and retailer.
                database.deleteLoyaltyProgram(DeleteLoyaltyCardRequestBody(card.loyaltyProgram, card.retailerId))
                database.createLoyaltyPrograms(listOf(card))
            } catch (e: Exception) {
                // Linking is best effort: the shopper can add the card from the rewards screen.
            }
        }
    }
}
