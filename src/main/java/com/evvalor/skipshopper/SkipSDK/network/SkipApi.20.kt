package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import model.DeleteLoyaltyCardRequestBody
import model.MessageResponseSkip
import model.OrderAheadOrderTypeRequestBody
import model.ShoppingTripData
import model.SkipCartResponse
import model.StartOrderAheadCartRequestBody

/**
 * Every call appends a path starting with "/" to SKIP_BASE_ENDPOINT, so the base value should have
 * no trailing slash.
 */
class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    /**
     * Starts an order-ahead cart.
     * @param requestBody
     * @return [ShoppingTripData]
     */
    override suspend fun startOrderAheadCart(requestBody: StartOrderAheadCartRequestBody): ShoppingTripData {
        // The type argument sets what the response body is read into.
        return httpClient.client.post<ShoppingTripData>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/order_ahead/start") {
            body = requestBody
        }
    }
    /**
     * Sets the order type of the order-ahead cart.
     * @param orderAheadOrderTypeRequestBody
     * @return [SkipCartResponse]
     */
    override suspend fun setOrderAheadRequestType(orderAheadOrderTypeRequestBody: OrderAheadOrderTypeRequestBody): SkipCartResponse {
        return httpClient.client.put<SkipCartResponse>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/order_ahead/order_type") {
            body = orderAheadOrderTypeRequestBody
        }
    }
    /**
     * Deletes a loyalty card.
     * @param deleteLoyaltyCardRequestBody
     * @return [MessageResponseSkip]
     */
    override suspend fun deleteLoyaltyProgram(deleteLoyaltyCardRequestBody: DeleteLoyaltyCardRequestBody): MessageResponseSkip {
        // The card to remove is named only in the request body, not in the URL path, so this
        // DELETE must carry its body.
        return httpClient.client.delete<MessageResponseSkip>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/loyalty/loyalty_card") {
            body = deleteLoyaltyCardRequestBody
        }
    }
}
