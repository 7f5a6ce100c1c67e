package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import model.PLUListResponseSkip
import model.SkipStoresResponse

class SkipApi(private val httpClient: SkipHttpClient): SkipApiInterface {

//*********************************************SHOPPER SDK*****************************************************

    override suspend fun getStores(retailers: List<Int>, stores: List<Int>): SkipStoresResponse {
        // Kotlin's List.toString renders Ints as "[1, 2]", which is already a JSON array, so the
        // lists are inserted directly. An empty list becomes [].
        val query = "{\"retailer_id\":$retailers, \"store_id\":${stores}}"

        // Signed-in sessions use the shopper route and anonymous ones the public route. The same
        // rule applies to nearby stores.
        val urlExtension = if (SkipSDK.authentication.value != null) {
            "shopper/stores"
        } else {
            "stores"
        }

        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/${urlExtension}") {
            // Add the query parameter
            parameter("query", query)
        }
    }

    override suspend fun getNearbyStores(
        latitude: Float,
        limit: Int,
        longitude: Float,
        offset: Int,
        radius: Int,
        retailer: List<Int>,
    ): SkipStoresResponse {
        val urlExtension = if (SkipSDK.authentication.value != null) {
            "shopper/stores/nearby"
        } else {
            "stores/nearby"
        }

        var query =
            "{\"latitude\":$latitude, \"limit\":$limit, \"longitude\":$longitude, \"offset\":$offset, \"radius\":$radius"
        // The retailer key is left out when the list is empty, but both branches must close the
        // JSON object.
        if (retailer.isNotEmpty()) query += ", \"retailer\":$retailer}"
        else {
            query += "}"
        }

        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/${urlExtension}") {
            // Add the query parameter
            parameter("query", query)
        }
    }

    override suspend fun getPLUListForStore(
        storeId: Int,
    ): PLUListResponseSkip {
        val queryString = "{\"store_id\":$storeId}"

        // This always uses the shopper route, whether or not a session is signed in.
        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/" + "shopper/stores/plus"){
            parameter("query", queryString)
        }
    }

}
