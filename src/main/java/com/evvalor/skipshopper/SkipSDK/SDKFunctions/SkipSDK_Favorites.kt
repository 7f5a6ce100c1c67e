/*
 * Loads the shopper's favorites lists the way tendered carts are loaded. The backend is asked on
 * every call, its quickies are stored, and the retailers' favorites are then read from the
 * database once.
 */
package com.evvalor.skipshopper.SkipSDK.SDKFunctions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.QuickyListResponseSkip
import model.QuickySkip

/**
 * Largest page of favorites asked for at once.
 */
private const val FAVORITES_LIMIT = 100

/**
 * Get the shopper's favorites lists of the given retailers
 * @param retailerIds Skip IDs of the retailers
 */
suspend fun SkipSDK.getFavorites(retailerIds: List<Int>): Flow<ResourceSkip<List<QuickySkip>>> = object : NetworkBoundResource<List<QuickySkip>, QuickyListResponseSkip>() {
    override fun shouldFetch(data: List<QuickySkip>?) = true
    // One page of at most FAVORITES_LIMIT lists from offset 0; later pages are never asked for.
    override suspend fun fetchFromNetwork() = api.getQuickyListByRetailer(FAVORITES_LIMIT, 0, retailerIds)
    override suspend fun saveNetworkResult(item: QuickyListResponseSkip) = database.createFavorites(item.quickies)
    override fun loadFromDb(): Flow<List<QuickySkip>> = flow { emit(database.getFavoritesByRetailerIds(retailerIds)) }
}.asFlow()
