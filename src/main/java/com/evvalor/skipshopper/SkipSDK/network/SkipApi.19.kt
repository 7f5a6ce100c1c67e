package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import model.AddLoyaltyRequestBody
import model.CardSecureTokenizeRequestBody
import model.CardSecureTokenizeResponse
import model.LoyaltyCardResponseSkip
import model.LoyaltyCardsResponseSkip

class SkipApi(private val httpClient: SkipHttpClient) : SkipApiInterface {

    /**
     * Card data goes to CARD_SECURE_BASE_URL, not SKIP_BASE_ENDPOINT. The path has no leading
     * slash, so that base must end with one.
     */
    override suspend fun cardConnectTokenize(cardSecureTokenizeRequestBody : CardSecureTokenizeRequestBody): CardSecureTokenizeResponse =
        httpClient.getClient().post(SkipSDKSettings.CARD_SECURE_BASE_URL + "cardsecure/api/v1/ccn/tokenize") {
        body = cardSecureTokenizeRequestBody
    }

    /**
     * GET here lists cards; addLoyaltyProgram POSTs to the same path. This path starts with a
     * slash.
     */
    override suspend fun getLoyaltyCards(): LoyaltyCardsResponseSkip =
        httpClient.getClient().get(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/loyalty/loyalty_card")

    override suspend fun addLoyaltyProgram(
        addLoyaltyRequestBody: AddLoyaltyRequestBody,
    ): LoyaltyCardResponseSkip =
        httpClient.getClient().post(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/loyalty/loyalty_card") {
        body = addLoyaltyRequestBody
    }


}
