/*
 * Adds a Bearer Authorization header to outgoing Ktor client requests before they enter the rest
 * of the request pipeline. install hooks processRequest into the Before phase. processRequest
 * skips listed paths and hosts, then picks the token source by shopper type: shopping trip data
 * for anonymous shoppers, or the injected authentication state otherwise, refreshed first when
 * expired. refreshToken sends the refresh request through the same client and stores the response
 * through updateLocalShopper before returning the new token.
 */
package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipAuthenticationWrapper
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.refreshTokenRequest
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.tokenIsExpired
import io.ktor.client.HttpClient
import io.ktor.client.features.HttpClientFeature
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.client.request.host
import io.ktor.client.request.request
import io.ktor.http.HttpHeaders
import io.ktor.util.AttributeKey
import model.SkipSDKShopperType
import model.SkipShopperLoginResponse
import org.koin.core.component.inject

class TokenInterceptor(
    private val requestsWithoutAuthorization: List<String>,
    private val hostsWithoutAuthorization: List<String>
) : SkipKoinComponent {

    private val authWrapper: SkipAuthenticationWrapper by inject()

    private val api: SkipApiInterface by inject()

    /**
     * Returns an empty string without sending anything when no authentication is held; otherwise
     * sends the refresh request and saves the result locally before returning its token.
     */
    private suspend fun refreshToken(client: HttpClient): String {
        val authentication = authWrapper.authentication.value ?: return ""

        val response = client.request<SkipShopperLoginResponse>(authentication.refreshTokenRequest)

        // Stores the refreshed login response together with the current authentication before the
        // new token is handed back.
        updateLocalShopper(SkipSDK, response, authWrapper.authentication.value!!)

        return response.tokenInfo.token
    }

    private suspend fun processRequest(client: HttpClient, context: HttpRequestBuilder) {
        // Matching is exact on the encoded path, so a listed "/login" skips "/login" but not
        // "/login/".
        if (requestsWithoutAuthorization.contains(context.url.encodedPath)) return

        if (hostsWithoutAuthorization.contains(context.host)) return

        // Anonymous shoppers take their token from shopping trip data; any exception while reading
        // it leaves the request without an Authorization header.
        if (SkipSDKSettings.config.shopperType == SkipSDKShopperType.anonymous) {
            try {
                context.header(
                    HttpHeaders.Authorization,
                    "Bearer ${SkipSDK.getShoppingTripData().token}"
                )
            } catch (error: java.lang.Exception) {
                // Ignore error
            }

        } else {
            // A null authentication yields null and falls to the else branch, where let does
            // nothing, so no header is added. Only true triggers a refresh.
            when (authWrapper.authentication.value?.tokenIsExpired()) {
                true -> {
                    val newToken = refreshToken(client)

                    context.header(HttpHeaders.Authorization, "Bearer $newToken")
                }
                else -> {
                    authWrapper.authentication.value?.let {
                        context.header(HttpHeaders.Authorization, "Bearer ${it.token}")
                    }
                }
            }
        }

    }

    class Config {
        /**
         * Both lists below are read in prepare, so leaving either unset in the configuration block
         * throws when the feature is built.
         */
        lateinit var refreshTokenRequestUrl: String
        lateinit var requestsWithoutAuthorization: List<String>
        lateinit var hostsWithoutAuthorization: List<String>
    }

    companion object : HttpClientFeature<Config, TokenInterceptor> {

        /**
         * Identifies this feature among the client's installed features.
         */
        override val key: AttributeKey<TokenInterceptor> = AttributeKey("TokenInterceptor")

        override fun prepare(block: Config.() -> Unit): TokenInterceptor {
            val config = Config().apply(block)
            return TokenInterceptor(
                requestsWithoutAuthorization = config.requestsWithoutAuthorization,
                hostsWithoutAuthorization = config.hostsWithoutAuthorization
            )
        }

        override fun install(feature: TokenInterceptor, scope: HttpClient) {
            // Before is the earliest request phase, so the header is in place before later stages
            // handle the request.
            scope.requestPipeline.intercept(HttpRequestPipeline.Before) {
                feature.processRequest(scope, context)
            }
        }
    }
}
