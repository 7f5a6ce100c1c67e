package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import model.CashCodeResponseSkip
import model.SkipShopperResponse
import model.UpdateShopperProfileRequestBody

/**
 * Each call builds its URL from SkipSDKSettings.SKIP_BASE_ENDPOINT and the shared client held by
 * SkipHttpClient.
 */
class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    override suspend fun applyCashCode(cashCode: String): CashCodeResponseSkip {
        val client: HttpClient = this.httpClient.client
        val url: String = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/cash_code"
        // The request body carries one entry, keyed "cash_code".
        val anyc: HashMap<String, String> = hashMapOf("cash_code" to cashCode)
        // The response type is inferred from the declared return type, so changing that type
        // changes how the reply is read.
        return client.post(url) {
                body = anyc
            }
    }

    override suspend fun deactivateShopperAccount(): SkipShopperResponse {
        val client: HttpClient = this.httpClient.client
        val url: String = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account"
        // Same URL as updateShopperAccount; only the HTTP method tells deactivation apart from
        // update.
        return client.delete(url)
    }

    override suspend fun updateShopperAccount(updateShopperProfileRequestBody: UpdateShopperProfileRequestBody): SkipShopperResponse {
        val client: HttpClient = this.httpClient.client
        val url: String = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account"
        val anyc: UpdateShopperProfileRequestBody = updateShopperProfileRequestBody
        return client.put(url) {
                body = anyc
            }
    }

}
