package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.url
import model.ActiveReferralCodeAmountResponseSkip
import model.MessageResponseSkip
import model.ReferralCodeResponseSkip

class SkipApi : SkipApiInterface {

    /**
     * Each SkipApi instance creates its own client.
     */
    private val httpClient = SkipHttpClient()

    override suspend fun getShopperReferralCode() = httpClient.client.get<ReferralCodeResponseSkip> {
        url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/referral_code")
    }

    override suspend fun getActiveReferralCodeAmount() = httpClient.client.get<ActiveReferralCodeAmountResponseSkip> {
        url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/active_referral_code")
    }

    /**
     * Same path as getShopperReferralCode: GET there returns the shopper's code, while POST here
     * submits another code.
     */
    override suspend fun applyReferralCode(referralCode: String) = httpClient.client.post<MessageResponseSkip> {
        url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/referral_code")
        // The map key is the field name the server reads; renaming it changes the request body.
        body = hashMapOf("referral_code" to referralCode)
    }
}
