package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import model.MessageResponseSkip
import model.SkipShopperLoginResponse
import model.SkipShopperResponse

class SkipApi(
    private val httpClient: SkipHttpClient
) : SkipApiInterface {

    /**
     * SHOPPER METHODS
     */

    override suspend fun requestChangeEmailPin(newEmail: String): MessageResponseSkip {
        // Paths begin with "/", so SKIP_BASE_ENDPOINT must not end with one.
        return httpClient.client
            .post<MessageResponseSkip>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account/email_change/request") {
                body = hashMapOf("new_email" to newEmail)
            }
    }

    /**
     * Confirming returns a login response rather than a message, unlike the request step.
     */
    override suspend fun confirmChangeEmailPin(
        newEmail: String,
        code: Int
    ): SkipShopperLoginResponse {
        return httpClient.client
            .post<SkipShopperLoginResponse>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account/email_change/confirm") {
                // The code is sent as an Int, so a PIN with leading zeros loses them (0042 is sent
                // as 42).
                body = hashMapOf(
                    "new_email" to newEmail,
                    "code" to code
                )
            }
    }

    override suspend fun getShopperInformation(): SkipShopperResponse {
        return httpClient.client
            .get<SkipShopperResponse>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/me")
    }
}
