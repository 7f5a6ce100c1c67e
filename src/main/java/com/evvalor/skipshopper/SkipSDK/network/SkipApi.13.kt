package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.put
import model.ActivateCouponsRequestBody
import model.SkipCartActionToComplete
import model.SkipCartReadyResponse
import model.SkipCartResponse

/**
 * Each call sends a PUT to SKIP_BASE_ENDPOINT plus a fixed path, and the reply is decoded into the
 * function's declared return type.
 */
class SkipApi(
    private val httpClient: SkipHttpClient,
) : SkipApiInterface {
    override suspend fun completeCartAction(
        cartId: Int,
        actions: List<SkipCartActionToComplete>
    ): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/complete_action")
    }

    override suspend fun readyZiplineCart(
        cartId: Int,
        needsAssistance: Boolean,
        paymentToken: String
    ): SkipCartReadyResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/zipline_ready")
    }

    override suspend fun activateCoupons(requestBody: ActivateCouponsRequestBody): SkipCartResponse {
        // requestBody is handed to the client as the PUT body, and httpClient.client turns it into
        // the sent bytes.
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/activate_coupons") {
            body = requestBody
        }
    }

}
