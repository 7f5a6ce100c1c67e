package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import java.util.Locale
import model.CartListResponse
import model.CartQueryOrderAheadStatus
import model.MessageResponseSkip
import model.SkipCartStatus
import model.SkipShopperLoginResponse

class SkipApi constructor(
    private val httpClient: SkipHttpClient
) : SkipApiInterface {
    override suspend fun linkThirdPartyToken(
        appleToken: String?,
        facebookToken: String?,
        googleToken: String?
    ): SkipShopperLoginResponse {
        return httpClient.client.post(
            urlString = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account/link_third_party_token"
        ) {
        }
    }

    override suspend fun getCartsForShopper(
        cartIds: List<Int>?,
        limit: Int,
        offset: Int,
        orderAhead: CartQueryOrderAheadStatus,
        cartStatus: List<SkipCartStatus>,
        storeIds: List<Int>?
    ): CartListResponse {

        // The cart filter is sent as a JSON string in the "query" parameter.
        var query = "{\"limit\": ${limit}, \"offset\": ${offset}, \"order_ahead\": \"${orderAhead.name.lowercase(Locale.getDefault())}\", " +
            "\"status\": ${cartStatus.map { "\"${it.name.lowercase(Locale.getDefault())}\"" }}"

        // A null list leaves the key out, while an empty list is still sent as []. List.toString
        // renders ints as [3, 7], which is already a valid JSON array.
        cartIds?.let {
            query += ", \"id\": $cartIds"
        }

        storeIds?.let {
            query += ", \"store_id\": $storeIds"
        }

        // The closing brace must follow every optional key appended above.
        query += "}"

        print(query)

        return httpClient.client.get(
            SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/carts"
        ) {
            // Ktor URL-encodes the JSON text as one query value.
            parameter("query", query)
        }
    }

    override suspend fun deleteShoppingList(
        shoppingListId: Int
    ): MessageResponseSkip {
        return httpClient.client.delete(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/shopping_list") {}
    }

}
