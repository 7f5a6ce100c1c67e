/*
 * Wraps one network fetch in a cold Flow that reports its state to collectors. Each collection
 * first emits loading, then success, error or already-loaded. Subclasses must supply
 * fetchFromNetwork and may override the hooks. asFlow calls the hooks in a fixed order:
 * shouldFetch, then fetchFromNetwork, then processResponse, then saveNetworkResult. It calls
 * onFetchFailed on any exception before emitting an error built from the exception type.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.network

import io.ktor.client.features.ClientRequestException
import io.ktor.client.features.ServerResponseException
import io.ktor.client.statement.readText

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import model.ResponseError
import model.ResponseErrorError
import model.ResponseErrorHelpPath
import model.ResponseErrorMessage
import model.ResponseErrorWithCode

abstract class NetworkOnlyResource<RequestType> {

    fun asFlow(): Flow<ResourceSkip<RequestType>> = flow<ResourceSkip<RequestType>> {
        // Loading is emitted before the shouldFetch check, so every collector sees it first, even
        // when nothing is fetched.
        emit(ResourceSkip.loading(null))

        if (shouldFetch()) {
            try {
                val apiResponse = fetchFromNetwork()
                val processedResponse = processResponse(response = apiResponse)
                saveNetworkResult(processedResponse)
                // The emitted value is the raw fetched response; the processed value only reaches
                // saveNetworkResult.
                emit(ResourceSkip.success(apiResponse))
            } catch (e: Exception) {
                // This runs for exceptions from processing or saving too, not only from the fetch
                // itself.
                onFetchFailed()

                // Try to generate a valid API error based on what type of exception was thrown.
                if (e is ClientRequestException) {
                    val description = e.response.status.description
                    val code = e.response.status.value

                    // Four body shapes are tried in order, and the first that parses wins; a
                    // failed parse becomes null. If none parses, a 404 with an unparseable body
                    // gets its status description as the message.
                    val errorMessage : ResponseError = try {
                        Json.decodeFromString<ResponseErrorWithCode>(e.response.readText())
                    } catch (e: Exception) {
                        null
                    } ?: try {
                        Json.decodeFromString<ResponseErrorError>(e.response.readText())
                    } catch (e: Exception) {
                        null
                    } ?: try {
                        Json.decodeFromString<ResponseErrorMessage>(e.response.readText())
                    } catch (e: Exception) {
                        null
                    } ?: try {
                        Json.decodeFromString<ResponseErrorHelpPath>(e.response.readText())
                    } catch (e: Exception) {
                        null
                    } ?: ResponseErrorMessage(message = description)

                    emit(ResourceSkip.error(description, null, code, errorMessage))
                } else if (e is ServerResponseException) {
                    val description = e.response.status.description
                    // Server errors never read the response body and always carry a fixed message.
                    emit(
                        ResourceSkip.error(
                            description,
                            null,
                            e.response.status.value,
                            ResponseErrorMessage(message = "Server Exception")
                        )
                    )
                } else {
                    // Any other exception gets code -1 and an empty description.
                    emit(ResourceSkip.error("", null, -1, ResponseErrorMessage(message = "Unknown Error")))
                }
            }
        } else {
            emit(ResourceSkip.alreadyLoaded())
        }
    }

    protected open fun onFetchFailed() {}

    protected open fun processResponse(response: RequestType) = response

    protected open suspend fun saveNetworkResult(item: RequestType) {}

    protected open fun shouldFetch() = true

    protected abstract suspend fun fetchFromNetwork(): RequestType

}
