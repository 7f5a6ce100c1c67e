package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.takeFrom
import java.util.Locale
import model.CategoryImageObject
import model.CategoryTobaccoObject
import model.ResetPasswordRequestBody
import model.SkipShopperLoginResponse

// An implementation of the API requests using Ktor client
class SkipApi (
    private val httpClient: SkipHttpClient
): SkipApiInterface {

    override suspend fun resetPassword(requestBody: ResetPasswordRequestBody): SkipShopperLoginResponse {
        return httpClient.client.post {
            url {
                takeFrom(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/password_reset/confirm")
            }
            body = requestBody
        }
    }

    override suspend fun loadCategoryImageMap(retailer: String): List<CategoryImageObject> {
        // The response type is taken from the declared return type, so the JSON body is decoded
        // straight into the list.
        return httpClient.client.get{
            // The file name uses the retailer lowercased under the device's default locale; "Acme"
            // gives acme_plu_categories.json.
            url { takeFrom("https://storage.googleapis.com/skip-prod-frontend-docs/${retailer.lowercase(Locale.getDefault())}_plu_categories.json") }
        }
    }

    override suspend fun loadTobaccoOptions(): List<CategoryTobaccoObject> {
        return httpClient.client.get {
            url { takeFrom("https://storage.googleapis.com/skip-prod-frontend-docs/tobacco_lists.json") }
        }
    }
}
