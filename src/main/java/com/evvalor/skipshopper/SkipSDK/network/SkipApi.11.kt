package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import model.AllShoppingListsResponseSkip
import model.ShoppingListItemSkip
import model.ShoppingListResponseSkip

class SkipApi(private val httpClient: SkipHttpClient): SkipApiInterface {
    override suspend fun getShoppingListById(shoppingListId: Int): ShoppingListResponseSkip =
        httpClient.client.get<ShoppingListResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_list")

    /**
     * With limit 20 and offset 40 the query value is {"limit": 20, "offset": 40}, interpolated
     * unchecked, so negative or zero values go out as they are.
     */
    override suspend fun getShoppingLists(limit: Int, offset: Int): AllShoppingListsResponseSkip {
        // Paging is sent as a JSON object in the "query" parameter.
        val query: String = """{"limit": $limit, "offset": $offset}"""

        return httpClient.client.get<AllShoppingListsResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_lists"){
            // Ktor percent-encodes the braces, quotes and spaces of the JSON when it builds the
            // URL.
            parameter("query", query)
        }
    }

    override suspend fun createShoppingList(items: List<ShoppingListItemSkip>, name: String): ShoppingListResponseSkip =
        httpClient.client.post<ShoppingListResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_list")

}
