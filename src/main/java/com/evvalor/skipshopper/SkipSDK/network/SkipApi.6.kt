package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import model.FavoriteCreateRequestBody
import model.FavoriteUpdateRequestBody
import model.QuickyListResponseSkip
import model.QuickyResponseSkip

public class SkipApi(
    private val httpClient: SkipHttpClient,
) : SkipApiInterface {

    /**
     * retailerIds is written through List.toString, which gives a valid JSON array for Ints: limit
     * 20, offset 40 and ids [3, 7] give {"limit":20, "offset":40, "retailer_id":[3, 7]}.
     */
    override suspend fun getQuickyListByRetailer(
        limit: Int,
        offset: Int,
        retailerIds: List<Int>,
    ): QuickyListResponseSkip {

        // The filter is sent as a JSON-like string in the "query" parameter
        val queryParameter = "{\"limit\":${limit}, \"offset\":$offset, \"retailer_id\":$retailerIds}"

        // Ktor takes the response type from the function's return type.
        return httpClient.getClient().get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            parameter("query", queryParameter)
        }
    }

    /**
     * Listing, creating and editing share one path and differ only by HTTP method: GET, POST and
     * PUT.
     */
    override suspend fun createQuicky(favoriteCreateRequestBody: FavoriteCreateRequestBody): QuickyResponseSkip {
        return httpClient.getClient().post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            body = favoriteCreateRequestBody
        }
    }

    override suspend fun editQuicky(favoriteUpdateRequestBody: FavoriteUpdateRequestBody): QuickyResponseSkip {
        return httpClient.getClient().put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            body = favoriteUpdateRequestBody
        }
    }
}
