package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.post
import javax.inject.Inject
import model.MessageResponseSkip
import model.SkipShopperLoginResponse

class SkipApi @Inject constructor(
    private val httpClient: SkipHttpClient
) : SkipApiInterface {

    override suspend fun loginWithGoogle(googleToken: String): SkipShopperLoginResponse {
        // The declared return type picks the type ktor decodes the response into, so changing it
        // changes how the reply is parsed.
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/google") {
            // The map key is the field name sent in the request body.
            body = hashMapOf("google_token" to googleToken)
        }
    }

    override suspend fun loginWithFacebook(facebookToken: String): SkipShopperLoginResponse {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/facebook") {
            body = hashMapOf("facebook_token" to facebookToken)
        }
    }

    override suspend fun deleteQuicky(quickyId: Int): MessageResponseSkip {
        return httpClient.client.delete("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            // The id travels in the DELETE request body, not in the URL.
            body = hashMapOf("quicky_id" to quickyId)
        }
    }
}
