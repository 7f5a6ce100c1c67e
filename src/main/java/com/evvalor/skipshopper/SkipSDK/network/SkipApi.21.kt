package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.post
import io.ktor.client.request.put
import model.MessageResponseSkip
import model.OrderAheadProductNotesRequestBody
import model.OrderAheadSetCustomerLocationRequestBody
import model.SkipCartResponse

/**
 * Every call builds its URL from SkipSDKSettings.SKIP_BASE_ENDPOINT. Request bodies are passed to
 * httpClient.client as objects, so how they are encoded depends on that client's setup.
 */
class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    override suspend fun setLocationStatus(
        customerLocationRequestBody: OrderAheadSetCustomerLocationRequestBody
    ) : SkipCartResponse {

        val url =
            "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/order_ahead/customer_location"
        // The response is read as a SkipCartResponse, the same type that setOrderAheadNotes
        // returns.
        val result = httpClient.client.put<SkipCartResponse>(url){
            body = customerLocationRequestBody
        }
        return result
    }

    override suspend fun setOrderAheadNotes(
         productNotesRequestBody: OrderAheadProductNotesRequestBody
    ): SkipCartResponse {
        val url =
            "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/order_ahead/notes"
        val result = httpClient.client.put<SkipCartResponse>(url){
            body = productNotesRequestBody
        }
        return result
    }

    override suspend fun requestResetPasswordEmail(
        email: String
    ): MessageResponseSkip {
        val url =
            "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/password_reset/request"
        val result = httpClient.client.post<MessageResponseSkip>(url) {
            // account_type is always sent as "shopper", so this only requests resets for shopper
            // accounts.
            body =
                hashMapOf(
                    "email" to email,
                    "account_type" to "shopper"
                )
        }
        return result
    }



}
