package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.put
import model.PaymentMethodResponseSkip
import model.PaymentMethodSkip
import model.PaymentMethodsResponseSkip
import model.UpdatePaymentMethodRequestBody

class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    override suspend fun getPaymentMethods(): PaymentMethodsResponseSkip {
        // The return type sets the type the JSON response is parsed into.
        return httpClient.client.get(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/payment_methods")
    }

    override suspend fun updatePaymentMethod(requestBody: UpdatePaymentMethodRequestBody): PaymentMethodResponseSkip {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/payment_method") {
            body = requestBody
        }
    }

    override suspend fun deletePaymentMethod(paymentMethod: PaymentMethodSkip): PaymentMethodResponseSkip {
        return httpClient.client.delete(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/payment_method") {
            // The id is sent in the request body as a one-key map rather than in the path, so only
            // the id leaves the device.
            body = hashMapOf("id" to paymentMethod.id)
        }
    }
}
