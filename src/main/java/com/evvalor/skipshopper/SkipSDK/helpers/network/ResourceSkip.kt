/*
 * A request's state as passed from the network helpers to the screens, with one companion factory
 * per status; only the error factories set a message. Because of out, a ResourceSkip<SkipCart> can
 * stand where a ResourceSkip<Any> is expected.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.network

import model.ResponseError

/**
 * The state of a request: its status, the data it has so far and, on ERROR, what went wrong.
 */
data class ResourceSkip<out T>(
    val status: ResourceStatus,
    val data: T?,
    val message: String? = null,
    val statusCode: Int? = null,
    val errorResponse: ResponseError? = null
) {
    companion object {
        fun <T> success(data: T): ResourceSkip<T> = ResourceSkip(ResourceStatus.SUCCESS, data)

        fun <T> loading(data: T?): ResourceSkip<T> = ResourceSkip(ResourceStatus.LOADING, data)

        /**
         * The short form leaves statusCode and errorResponse null.
         */
        fun <T> error(message: String?, data: T? = null): ResourceSkip<T> =
            ResourceSkip(ResourceStatus.ERROR, data, message)

        fun <T> error(message: String?, data: T?, statusCode: Int?, errorResponse: ResponseError?): ResourceSkip<T> =
            ResourceSkip(ResourceStatus.ERROR, data, message, statusCode, errorResponse)

        /**
         * Neither this nor uninitialized carries data.
         */
        fun <T> alreadyLoaded(): ResourceSkip<T> = ResourceSkip(ResourceStatus.ALREADY_LOADED, null)

        fun <T> uninitialized(): ResourceSkip<T> = ResourceSkip(ResourceStatus.UNINTIALIZED, null)
    }
}
