package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.post
import model.MessageResponseSkip
import model.PaymentMethodResponseSkip
import model.VerifiedCreditCardRequestBody
import model.ZiplinePaymentMethodSkip

/**
 * Every request goes through the shared client, so headers and JSON handling come from its
 * configuration.
 */
class SkipApi(private val httpClient: SkipHttpClient): SkipApiInterface {

    override suspend fun deleteZiplinePaymentMethod(ziplineMethodId: Int): MessageResponseSkip {
        val url = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/zipline_method"
        return httpClient.client.delete<MessageResponseSkip>(url)
    }

    override suspend fun createZiplinePaymentMethod(): ZiplinePaymentMethodSkip {
        // Same path as the delete call; only the HTTP method separates create from delete.
        val url = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/zipline_method"
        return httpClient.client.post<ZiplinePaymentMethodSkip>(url)
    }

    override suspend fun createVerifiedCreditCart(verifiedCreditCardRequestBody: VerifiedCreditCardRequestBody): PaymentMethodResponseSkip {
        val url = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/verified_credit_card"
        return httpClient.client.post<PaymentMethodResponseSkip>(url) {
            // This object body needs JSON support installed on the client to be serialized.
            body = verifiedCreditCardRequestBody
        }
    }
}
