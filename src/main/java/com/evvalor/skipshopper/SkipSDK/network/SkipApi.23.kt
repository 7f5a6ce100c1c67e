package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.url
import model.FAQWithCategoriesResponse
import model.MessageResponseSkip
import model.SetItemsRequestBody
import model.SkipCartResponse

// Request functions that put cart items, post an email receipt request and fetch FAQs.
class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {
    override suspend fun setItems(setItemsRequestBody: SetItemsRequestBody): SkipCartResponse {
        // The generic put takes its response type from the declared return type, so the reply body
        // is deserialized into SkipCartResponse.
        return httpClient.client.put {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/set_items")
            body = setItemsRequestBody
        }
    }

    override suspend fun emailReceipt(cartId: Int): MessageResponseSkip {
        return httpClient.client.post {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/email_receipt")
            // The map is serialized as the request body, so cart 42 is sent as {"cart_id":42}.
            body = hashMapOf("cart_id" to cartId)
        }
    }

    override suspend fun getFaqs(): FAQWithCategoriesResponse {
        return httpClient.client.get {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/get_faqs")
        }
    }
}
