package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.post
import model.ShopperFinishSignupRequestBody
import model.SkipShopperLoginResponse

class SkipApi(
    private val httpClient: SkipHttpClient
) : SkipApiInterface {

    /**
     * Will finish the shopper signup configuration
     */
    override suspend fun finishPendingShopper(signupFinishRequestBody: ShopperFinishSignupRequestBody): SkipShopperLoginResponse {
        // The base endpoint is joined by plain concatenation, so it must not end with a slash, or
        // the path gets a double slash.
        val url = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/signup/shopper/finish"
        // The response type is inferred from the return type, so the body is decoded straight into
        // SkipShopperLoginResponse.
        return httpClient.client.post(url) {
            body = signupFinishRequestBody
        }
    }

    /**
     * Logs in the user with a given apple token
     */
    override suspend fun loginWithApple(appleToken: String): SkipShopperLoginResponse {
        val url = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/login/apple"
        return httpClient.client.post(url) {
            // The map keys are sent as the request field names, so renaming them changes the
            // request.
            body = hashMapOf("apple_token" to appleToken)
        }
    }

    /**
     * Logs the user in with a password
     */
    override suspend fun loginWithPassword(email: String, password: String): SkipShopperLoginResponse {
        val url = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/login/skip"
        return httpClient.client.post(url) {
            body = hashMapOf(
                "email" to email,
                "password" to password
            )
        }
    }
}
