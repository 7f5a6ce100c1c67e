package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.put
import io.ktor.client.request.url
import model.ShopperCCReadyRequestBody
import model.ShopperThirdPartyReadyRequestBody
import model.SkipCartReadyResponse

// Ready-cart calls: each builds a PUT request to a shopper ready endpoint,
// executes it, and returns the parsed SkipCartReadyResponse.
class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    override suspend fun readyVerifiedCreditCardCart(readyCartRequestBody: ShopperCCReadyRequestBody): SkipCartReadyResponse {
        // The declared return type sets put's type parameter, so the response body is parsed into
        // SkipCartReadyResponse.
        return httpClient.client.put {
            url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/credit_card_ready/verified")
            // A model object as body is sent only if the client has a serializer installed that
            // can write it.
            body = readyCartRequestBody
        }
    }

    override suspend fun readyCartVerified(
        cartId: Int,
        needsAssistance: Boolean,
        paymentMethodId: Int
    ): SkipCartReadyResponse {
        return httpClient.client.put {
            url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/credit_card_ready")
        }
    }

    override suspend fun readyThirdParty(requestBody: ShopperThirdPartyReadyRequestBody): SkipCartReadyResponse {
        return httpClient.client.put {
            url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/third_party_ready")
            // Same as above: the client must be able to serialize this request type.
            body = requestBody
        }
    }

}
