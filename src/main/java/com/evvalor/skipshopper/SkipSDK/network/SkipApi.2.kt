package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.url
import model.AisleLocationListResponseSkip
import model.PendingShopperResponseSkip
import model.StartPendingShopperRequestBody

class SkipApi(
    private val httpClient: SkipHttpClient
) : SkipApiInterface {

    override suspend fun getAisleLocationsForStore(storeId: Int): AisleLocationListResponseSkip {
        // The store filter is sent as a JSON object in the "query" parameter
        val query = """{"store_id":$storeId}"""
        // The explicit result type is what tells the generic get call which type to deserialize
        // the response into.
        val responseBody : AisleLocationListResponseSkip = httpClient.client.get(
            urlString = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/stores/aisle_locations"
        ){
            // For storeId 42 this sends query={"store_id":42}, with the id as an unquoted JSON
            // number; parameter URL-encodes the value.
            parameter("query", query)
        }

        return responseBody
    }

    override suspend fun createPendingShopper(
        email: String?,
        firstName: String?,
        lastName: String?,
        phoneNumber: String?
    ): PendingShopperResponseSkip  {
        return httpClient.client.post {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/start")

            // Fields that are null still go into the map as entries, so all four keys are always
            // passed to the body serializer.
            body = hashMapOf(
                "email" to email,
                "first_name" to firstName,
                "last_name" to lastName,
                "phone_number" to phoneNumber
            )
        }
    }

    override suspend fun createPendingShopper(
        pendingShopperRequest: StartPendingShopperRequestBody?
    ): PendingShopperResponseSkip {
        return httpClient.client.post {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/start")

            // A null request throws NullPointerException here, before anything is sent.
            body = pendingShopperRequest!!
        }
    }

}
