package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkOnlyResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import model.SkipCart

/**
 * One request as LOADING then SUCCESS or ERROR (errors parsed as NetworkOnlyResource does);
 * save runs on the answer before SUCCESS is emitted.
 */
internal fun <T> networkRequest(save: suspend (T) -> Unit = {}, call: suspend () -> T): Flow<ResourceSkip<T>> =
    object : NetworkOnlyResource<T>() {
        override suspend fun fetchFromNetwork(): T = call()
        override suspend fun saveNetworkResult(item: T) = save(item)
    }.asFlow()

/**
 * The same state with other data, e.g. the cart out of a cart response.
 */
internal fun <T, R> ResourceSkip<T>.mapData(transform: (T) -> R): ResourceSkip<R> =
    ResourceSkip(status, data?.let(transform), message, statusCode, errorResponse)

/**
 * The cart of the current trip; null when no trip is stored.
 */
internal fun currentTripCart(): SkipCart? = SkipSDK.database.getShoppingTripData()?.cart

/**
 * Adding or updating an item from the product card, the weigh queue or the shopping screen: the
 * product card closes itself on SUCCESS.
 */
internal val productAddEvents = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
