package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.post
import io.ktor.client.request.put
import model.FeedbackRequestBody
import model.MessageResponseSkip
import model.ShoppingListResponseSkip
import model.ShoppingListSkip
import model.SkipCartResponse
import model.ToggleWalletSpendRequestBody

/**
 * Shopper endpoints that send a request body through the HTTP client and receive a typed response.
 */
class SkipApi(
    private val httpClient: SkipHttpClient
) : SkipApiInterface {
    /**
     * The type argument makes the response body decode into ShoppingListResponseSkip; a reply of
     * another shape fails the call.
     */
    override suspend fun editShoppingList(shoppingList: ShoppingListSkip): ShoppingListResponseSkip =
        httpClient.client.put<ShoppingListResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_list") {
            // A plain object body can only be sent if the shared client has a serializer
            // installed.
            body = shoppingList
        }
    override suspend fun leaveFeedbackForCart(feedbackRequestBody: FeedbackRequestBody): MessageResponseSkip =
        httpClient.client.post<MessageResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/feedback") {
            body = feedbackRequestBody
        }
    /**
     * The wallet toggle answers with the whole cart, SkipCartResponse, rather than a wallet value.
     */
    override suspend fun setSpendingWalletBalance(requestBody: ToggleWalletSpendRequestBody): SkipCartResponse =
        httpClient.client.put<SkipCartResponse>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/toggle_wallet") {
            body = requestBody
        }
}
