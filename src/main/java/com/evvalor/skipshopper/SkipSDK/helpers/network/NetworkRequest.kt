/*
 * Two small adapters over the request-state helpers: networkRequest wraps a single call as a
 * NetworkOnlyResource flow, and mapData reshapes a ResourceSkip's data, leaving null data null
 * without calling transform.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.network

import kotlinx.coroutines.flow.Flow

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
