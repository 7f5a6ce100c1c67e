package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.post
import io.ktor.client.request.put
import model.AddActionRequestBody
import model.ShoppingTripData
import model.SkipCartResponse

/**
 * Every path begins with "/" and is appended to SKIP_BASE_ENDPOINT, so that base is expected to
 * have no trailing slash.
 */
class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    override suspend fun startScanNGoCart(storeId: Int): ShoppingTripData {
        // The response type comes from the declared return type, and the map becomes the body,
        // e.g. {"store_id": 42}.
        return httpClient.client.post(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/start") {
            body = hashMapOf("store_id" to storeId)
        }
    }

    override suspend fun addAction(requestBody: AddActionRequestBody): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/add_action") {
            body = requestBody
        }
    }

    override suspend fun unreadyCart(cartId: Int): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/unready") {
            body = hashMapOf("cart_id" to cartId)
        }
    }

    override suspend fun tenderCart(cartId: Int): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/tender") {
            body = hashMapOf("cart_id" to cartId)
        }
    }
}
