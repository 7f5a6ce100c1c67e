package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.put
import model.ItemDetailsResponseSkip
import model.ScanItemsRequestBody
import model.SkipCartResponse

// Requests that put a cart into third-party tender, void a cart, and fetch item
// details from the Skip shopper endpoints.
class SkipApi(
    private val httpClient: SkipHttpClient
): SkipApiInterface {
    override suspend fun tenderThirdParty(cartId: Int) : SkipCartResponse  {
        // Ktor infers the response type from the function's return type and decodes the reply into
        // SkipCartResponse. The request body carries only cart_id.
        return httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/third_party_tender") {
            body = hashMapOf(
                "cart_id" to cartId
            )
        }
    }

    override suspend fun voidCart(cartId: Int) : SkipCartResponse  {
        return httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/stop")
    }

    override suspend fun getItemDetails(requestBody: ScanItemsRequestBody) : ItemDetailsResponseSkip  {
        // The declared type on response selects what the reply is decoded into.
        val response: ItemDetailsResponseSkip = httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/scan_items") {
            body = requestBody
        }
        return response
    }
}
