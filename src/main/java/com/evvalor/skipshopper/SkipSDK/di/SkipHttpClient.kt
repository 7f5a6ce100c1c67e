/*
 * Builds the SDK's Ktor client. Bodies go through skipJson, a default-request step adds the JSON
 * content type and the API key, and TokenInterceptor gets the sign-in paths and the hosts to leave
 * alone. The host list is worked out once, when the client is built, from the addresses
 * SkipSDKSettings gives at that moment.
 */
package com.evvalor.skipshopper.SkipSDK.di

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.network.TokenInterceptor
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.features.defaultRequest
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.header
import io.ktor.client.request.host
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.Url
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * The JSON settings of every request and response body.
 */
internal val skipJson = Json {
    // Fields the backend sends that the models lack are skipped instead of failing the decode.
    ignoreUnknownKeys = true
    // Properties still at their default values are written into request bodies too.
    encodeDefaults = true
}

/**
 * The one HTTP client of the SDK: JSON bodies, the API key, and the shopper's token on Skip
 * requests. 4xx and 5xx answers raise ClientRequestException and ServerResponseException.
 */
class SkipHttpClient(skipApiKey: String = SkipSDKSettings.SKIP_API_KEY) {

    // Hosts other than the Skip backend; they get neither the API key nor the token.
    private val hostsWithoutAuthorization: List<String> =
        listOf(SkipSDKSettings.CARD_SECURE_BASE_URL, SkipSDKSettings.SKIP_DOCS_BASE_URL)
            .map { Url(it).host }
            .filter { it != Url(SkipSDKSettings.SKIP_BASE_ENDPOINT).host }

    val client: HttpClient = HttpClient(OkHttp) {
        expectSuccess = true

        install(JsonFeature) {
            serializer = KotlinxSerializer(skipJson)
        }

        defaultRequest {
            // Only requests with a body are marked as JSON; a GET gets no content type.
            if (body !is EmptyContent) {
                contentType(ContentType.Application.Json)
            }
            // The card address always shares the backend host, so it is filtered out of the list.
            // Only the documents host can remain, and only when skip.baseUrl is unset and its
            // default host differs from the backend's.
            if (skipApiKey.isNotEmpty() && host !in hostsWithoutAuthorization) {
                header(API_KEY_HEADER, skipApiKey)
            }
        }

        install(TokenInterceptor) {
            // Sign-in, sign-up and password reset carry no token: a refresh there would go back
            // through this client.
            requestsWithoutAuthorization = listOf(
                "/v1/login/skip",
                "/v1/login/google",
                "/v1/login/facebook",
                "/v1/login/apple",
                "/v1/signup/shopper/exist",
                "/v1/signup/shopper/start",
                "/v1/signup/shopper/send_code",
                "/v1/signup/shopper/verify_code",
                "/v1/signup/shopper/finish",
                "/v1/password_reset/request",
                "/v1/password_reset/confirm"
            )
            hostsWithoutAuthorization = this@SkipHttpClient.hostsWithoutAuthorization
        }
    }

    private companion object {
        const val API_KEY_HEADER = "X-Api-Key"
    }
}
