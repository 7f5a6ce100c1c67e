/*
 * Loads data cache-first as a cold flow of ResourceSkip states. It emits loading, reads the first
 * cached value and asks the subclass whether to fetch. After a successful fetch it processes and
 * saves the response, then streams the cache as success. On failure it maps the exception to a
 * status code and a ResponseError, then streams the cache as error. Result data always comes back
 * through loadFromDb, never straight from the network reply.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.network

import io.ktor.client.features.ClientRequestException
import io.ktor.client.features.ServerResponseException
import io.ktor.client.statement.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import model.ResponseError
import model.ResponseErrorError
import model.ResponseErrorMessage
import model.ResponseErrorWithCode

abstract class NetworkBoundResource<ResultType, RequestType> {

    fun asFlow(): Flow<ResourceSkip<ResultType>> = flow {
        emit(ResourceSkip.loading(null))

        // firstOrNull yields null when the cache flow is empty, and shouldFetch then receives that
        // null.
        val dbValue = loadFromDb().firstOrNull()

        if (shouldFetch(dbValue)) {
            // This second loading state carries the cached value, so observers can show stale data
            // while the fetch runs.
            emit(ResourceSkip.loading(dbValue))

            val fetched = try {
                val resultType = processResponse(fetchFromNetwork())
                // The save happens before the cache is re-read, so the success stream can pick up
                // the fetched data.
                saveNetworkResult(resultType)
                true
            } catch (e: Exception) {
                // Runs for any exception from fetchFromNetwork, processResponse or
                // saveNetworkResult, before the error is classified.
                onFetchFailed()

                // Ktor raises ClientRequestException for 4xx replies, so the body is parsed for an
                // error the server sent.
                if (e is ClientRequestException) {
                    var responseError: ResponseError? = null

                    // Try each known error body format in turn; fall back to the HTTP status text.
                    try {
                        responseError = Json.Default.decodeFromString<ResponseErrorWithCode>(e.response.readText())
                    } catch (_: Exception) { }

                    if (responseError == null) {
                        try {
                            responseError = Json.Default.decodeFromString<ResponseErrorError>(e.response.readText())
                        } catch (_: Exception) { }
                    }

                    if (responseError == null) {
                        try {
                            responseError = Json.Default.decodeFromString<ResponseErrorMessage>(e.response.readText())
                        } catch (_: Exception) { }
                    }

                    if (responseError == null) {
                        // For example, a 404 whose body fits no format yields
                        // ResponseErrorMessage("Not Found").
                        responseError = ResponseErrorMessage(e.response.status.description)
                    }

                    emitError(e, e.response.status.value, responseError)
                } else if (e is ServerResponseException) {
                    // 5xx replies keep their status code, but their body is not read.
                    emitError(e, e.response.status.value, ResponseErrorMessage("Server Exception"))
                } else {
                    // -1 marks a failure with no HTTP response, as in NetworkOnlyResource.
                    emitError(e, -1, ResponseErrorMessage("Unknown Error"))
                }
                false
            }
            // Outside the try, so an exception thrown by a collector is not taken for a failed fetch.
            if (fetched) emitAll(loadFromDb().map { ResourceSkip.success(it) })
        } else {
            emitAll(loadFromDb().map { ResourceSkip.success(it) })
        }
    }

    /**
     * Errors carry the cached data when there is some, and are emitted once without data otherwise.
     */
    private suspend fun FlowCollector<ResourceSkip<ResultType>>.emitError(e: Exception, statusCode: Int, error: ResponseError) {
        emitAll(loadFromDb().map { ResourceSkip.error(e.message, it, statusCode, error) }
            .onEmpty { emit(ResourceSkip.error(e.message, null, statusCode, error)) })
    }

    /**
     * By default the response passes through unchanged to saveNetworkResult.
     */
    protected open fun processResponse(response: RequestType): RequestType {
        return response
    }

    protected abstract suspend fun saveNetworkResult(item: RequestType)

    protected abstract fun shouldFetch(data: ResultType?): Boolean

    /**
     * Collected up to twice per asFlow run, once for the first value and again for the result
     * stream.
     */
    protected abstract fun loadFromDb(): Flow<ResultType>

    protected abstract suspend fun fetchFromNetwork(): RequestType

    protected open fun onFetchFailed() {}
}
