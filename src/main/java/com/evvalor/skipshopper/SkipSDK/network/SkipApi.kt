/*
 * Wraps the shopper HTTP API as suspend functions, each sending one request through the Ktor
 * client held by the injected SkipHttpClient and returning the reply decoded into the function's
 * declared return type. Most URLs are SkipSDKSettings.SKIP_BASE_ENDPOINT plus a /v1 route; card
 * tokenizing and the category and tobacco documents use their own base URLs. Read calls pack their
 * filters into one hand-built JSON string sent as the "query" parameter, while write calls set the
 * body to a model object or a small map. Store lookups read SkipSDK.authentication at call time to
 * choose between shopper and public routes, and two store methods reuse the other store calls
 * instead of issuing requests themselves.
 */
package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import com.evvalor.skipshopper.SkipSDK.di.skipJson
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.url
import io.ktor.http.takeFrom
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import model.ActivateCouponsRequestBody
import model.ActiveReferralCodeAmountResponseSkip
import model.AddActionRequestBody
import model.AddLoyaltyRequestBody
import model.AisleLocationListResponseSkip
import model.AllShoppingListsResponseSkip
import model.CardSecureTokenizeRequestBody
import model.CardSecureTokenizeResponse
import model.CartListResponse
import model.CartQueryOrderAheadStatus
import model.CashCodeResponseSkip
import model.CategoryImageObject
import model.CategoryTobaccoObject
import model.DeleteLoyaltyCardRequestBody
import model.FAQWithCategoriesResponse
import model.FavoriteCreateRequestBody
import model.FavoriteUpdateRequestBody
import model.FeedbackRequestBody
import model.ItemDetailsResponseSkip
import model.LoyaltyCardResponseSkip
import model.LoyaltyCardsResponseSkip
import model.MessageResponseSkip
import model.OrderAheadOrderTypeRequestBody
import model.OrderAheadProductNotesRequestBody
import model.OrderAheadSetCustomerLocationRequestBody
import model.PLUListResponseSkip
import model.PaymentMethodResponseSkip
import model.PaymentMethodSkip
import model.PaymentMethodsResponseSkip
import model.PendingShopperResponseSkip
import model.QuickyListResponseSkip
import model.QuickyResponseSkip
import model.ReferralCodeResponseSkip
import model.ResetPasswordRequestBody
import model.ScanItemsRequestBody
import model.SetItemsRequestBody
import model.ShopperCCReadyRequestBody
import model.ShopperExistsResponseSkip
import model.ShopperFinishSignupRequestBody
import model.ShopperSignupSendCodeRequestBody
import model.ShopperSignupVerifyCodeRequestBody
import model.ShopperThirdPartyReadyRequestBody
import model.ShoppingListItemSkip
import model.ShoppingListResponseSkip
import model.ShoppingListSkip
import model.ShoppingTripData
import model.SkipCartActionToComplete
import model.SkipCartReadyResponse
import model.SkipCartResponse
import model.SkipCartStatus
import model.SkipShopperLoginResponse
import model.SkipShopperResponse
import model.SkipStoresResponse
import model.StartOrderAheadCartRequestBody
import model.StoreAndRetailer
import model.StartPendingShopperRequestBody
import model.ToggleWalletSpendRequestBody
import model.UpdatePaymentMethodRequestBody
import model.UpdateShopperProfileRequestBody
import model.VerifiedCreditCardRequestBody
import model.ZiplinePaymentMethodSkip

/**
 * Holds no state of its own besides the wrapped client, so every call stands alone and the order
 * of calls matters only as the server's flows require, such as sign-up or cart steps.
 */
class SkipApi(private val httpClient: SkipHttpClient): SkipApiInterface {

//*********************************************SHOPPER SDK*****************************************************

    override suspend fun getStores(retailerIDs: List<Int>, storeIDs: List<Int>): SkipStoresResponse {
        // Kotlin's List.toString yields a JSON-style array, so retailerIDs [3, 7] and storeIDs []
        // give {"retailer_id":[3, 7], "store_id":[]}; an empty list is still sent as [] rather
        // than left out.
        val query = "{\"retailer_id\":$retailerIDs, \"store_id\":${storeIDs}}"

        // The authentication value is read at the moment of the call, so the same call goes to the
        // shopper route once logged in and to the public route before that.
        val urlExtension = if (SkipSDK.authentication.value != null) {
            "shopper/stores"
        } else {
            "stores"
        }

        // The query string is passed as one parameter, so Ktor URL-encodes the braces and quotes;
        // the server receives the JSON text unchanged.
        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/${urlExtension}") {
            // Add the query parameter
            parameter("query", query)
        }
    }

    // The nearby route has no store filter, so the store ids are applied to its answer.
    override suspend fun getStores(
        latitude: Float,
        longitude: Float,
        radiusInMeters: Int,
        limit: Int,
        storeIDs: List<Int>,
        retailerIDs: List<Int>
    ): SkipStoresResponse {
        // Arguments follow getNearbyStores' own order (latitude, limit, longitude, offset, radius,
        // retailer), not this method's order, and the offset is fixed at 0, so only the first page
        // of up to limit stores is ever filtered.
        val response = getNearbyStores(latitude, limit, longitude, 0, radiusInMeters, retailerIDs)
        // With no store ids the nearby answer is returned untouched.
        if (storeIDs.isEmpty()) return response
        // Only stores are filtered; the retailer list is passed through whole, so it may name
        // retailers none of whose stores survived. For stores 1, 2, 3 and storeIDs [2], only store
        // 2 is kept.
        return SkipStoresResponse(response.retailers, response.stores.filter { it.id in storeIDs })
    }

    override suspend fun getStoreAndRetailer(storeId: Int): StoreAndRetailer {
        // Reuses the list-based getStores with no retailer filter and a single store id, so it
        // also follows the logged-in or public route choice.
        val response = getStores(listOf(), listOf(storeId))
        // first throws NoSuchElementException if the reply does not contain the requested store.
        val store = response.stores.first { it.id == storeId }
        // The retailer is matched through the store's retailerId, and first throws
        // NoSuchElementException if the reply lacks that retailer.
        return StoreAndRetailer(retailer = response.retailers.first { it.id == store.retailerId }, store = store)
    }

    override suspend fun getNearbyStores(
        latitude: Float,
        limit: Int,
        longitude: Float,
        offset: Int,
        radius: Int,
        retailer: List<Int>,
    ): SkipStoresResponse {
        // Same login-based route choice as the list lookup.
        val urlExtension = if (SkipSDK.authentication.value != null) {
            "shopper/stores/nearby"
        } else {
            "stores/nearby"
        }

        // Numbers go in through Kotlin's toString, so a latitude of 45.5f appears as 45.5 and the
        // object is left open for the optional retailer key.
        var query =
            "{\"latitude\":$latitude, \"limit\":$limit, \"longitude\":$longitude, \"offset\":$offset, \"radius\":$radius"
        // The retailer key is added only for a non-empty list: retailer [4] closes the object as
        // ..., "radius":500, "retailer":[4]}, while an empty list closes it right after radius.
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
        // Only the shopper route is used here, with no public fallback, whatever the login state.
        val queryString = "{\"store_id\":$storeId}"

        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/" + "shopper/stores/plus"){
            parameter("query", queryString)
        }
    }

    override suspend fun getAisleLocationsForStore(storeId: Int): AisleLocationListResponseSkip {
        // The store filter is sent as a JSON object in the "query" parameter
        val query = """{"store_id":$storeId}"""
        // The declared return type is what tells the generic get call which type to deserialize
        // the response into.
        return httpClient.client.get(
            urlString = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/stores/aisle_locations"
        ){
            parameter("query", query)
        }
    }

    override suspend fun createPendingShopper(
        email: String?,
        firstName: String?,
        lastName: String?,
        phoneNumber: String?
    ): PendingShopperResponseSkip  {
        // The URL is set inside the builder block instead of as an argument; the result is the
        // same POST.
        return httpClient.client.post {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/start")

            // All four keys are always present in the map, even when a value is null.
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

            // A null argument throws NullPointerException here, before any request is sent.
            body = pendingShopperRequest!!
        }
    }

    // Network calls that check whether a shopper exists, request a sign-up code and verify that code.
    override suspend fun checkIfShopperExists(
        email: String?,
        phoneNumber: String?
    ): ShopperExistsResponseSkip {
        // The query is a JSON object holding the non-blank email and/or phone number
        var query = "{"
        // Null, empty and whitespace-only values are all left out of the query.
        if(email != null && email.isNotBlank()){
            // JsonPrimitive's text form is a quoted, escaped JSON string, so quotes or backslashes
            // in the value cannot break the object.
            query += "\"email\":${JsonPrimitive(email)}"
        }
        if(phoneNumber != null && phoneNumber.isNotBlank()){
            // A comma is needed only when the email key was already written; with just a phone
            // number the object starts directly with "phone_number".
            if(query.contains("email")){
                query += ","
            }
            query += "\"phone_number\":${JsonPrimitive(phoneNumber)}"
        }
        query += "}"
        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/exist"){
            parameter("query", query)
        }
    }

    /**
     * The reply is returned as a raw JsonObject, not a model, so callers read its fields by key.
     */
    override suspend fun requestCode(requestBody: ShopperSignupSendCodeRequestBody): JsonObject {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/send_code"){
            body = requestBody
        }
    }

    /**
     * Like requestCode, the verification reply comes back as a raw JsonObject for the caller to
     * inspect.
     */
    override suspend fun verifySMSCode(verifyCodeRequestBody: ShopperSignupVerifyCodeRequestBody): JsonObject {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/verify_code"){
            body = verifyCodeRequestBody
        }
    }

    /**
     * Will finish the shopper signup configuration
     */
    override suspend fun finishPendingShopper(signupFinishRequestBody: ShopperFinishSignupRequestBody): SkipShopperLoginResponse {
        // Finishing sign-up returns the same login response type as the login calls, so callers
        // can treat it as a login.
        val url = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/signup/shopper/finish"
        return httpClient.client.post(url) {
            body = signupFinishRequestBody
        }
    }

    /**
     * Logs in the user with a given apple token
     */
    override suspend fun loginWithApple(appleToken: String): SkipShopperLoginResponse {
        val url = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/login/apple"
        return httpClient.client.post(url) {
            // The token is sent as the single body entry "apple_token"; the other third-party
            // logins follow the same one-key shape.
            body = hashMapOf("apple_token" to appleToken)
        }
    }

    /**
     * Logs the user in with a password
     */
    override suspend fun loginWithPassword(email: String, password: String): SkipShopperLoginResponse {
        val url = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/login/skip"
        return httpClient.client.post(url) {
            // Email and password go only in the POST body, never in the URL.
            body = hashMapOf(
                "email" to email,
                "password" to password
            )
        }
    }

    override suspend fun loginWithGoogle(googleToken: String): SkipShopperLoginResponse {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/google") {
            body = hashMapOf("google_token" to googleToken)
        }
    }

    override suspend fun loginWithFacebook(facebookToken: String): SkipShopperLoginResponse {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/facebook") {
            body = hashMapOf("facebook_token" to facebookToken)
        }
    }

    override suspend fun deleteQuicky(quickyId: Int): MessageResponseSkip {
        return httpClient.client.delete("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            // The quicky id goes in the DELETE request's body, not in the URL.
            body = hashMapOf("quicky_id" to quickyId)
        }
    }

    override suspend fun getQuickyListByRetailer(
        limit: Int,
        offset: Int,
        retailerIds: List<Int>,
    ): QuickyListResponseSkip {

        // The filter is sent as a JSON-like string in the "query" parameter
        val queryParameter = "{\"limit\":${limit}, \"offset\":$offset, \"retailer_id\":$retailerIds}"

        // The query holds limit, offset and retailer ids; limit 20, offset 40, retailerIds [2]
        // gives {"limit":20, "offset":40, "retailer_id":[2]}.
        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            parameter("query", queryParameter)
        }
    }

    override suspend fun createQuicky(favoriteCreateRequestBody: FavoriteCreateRequestBody): QuickyResponseSkip {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            body = favoriteCreateRequestBody
        }
    }

    override suspend fun editQuicky(favoriteUpdateRequestBody: FavoriteUpdateRequestBody): QuickyResponseSkip {
        return httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/quicky") {
            body = favoriteUpdateRequestBody
        }
    }

    /**
     * Expression body: the explicit type argument to get fixes both the decoded type and the
     * function's inferred return type.
     */
    override suspend fun getShopperReferralCode() = httpClient.client.get<ReferralCodeResponseSkip> {
        url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/referral_code")
    }

    override suspend fun getActiveReferralCodeAmount() = httpClient.client.get<ActiveReferralCodeAmountResponseSkip> {
        url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/active_referral_code")
    }

    /**
     * GET and POST on the same referral_code route read the shopper's code and apply someone
     * else's code respectively.
     */
    override suspend fun applyReferralCode(referralCode: String) = httpClient.client.post<MessageResponseSkip> {
        url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/referral_code")
        // The code is sent as the single body entry "referral_code".
        body = hashMapOf("referral_code" to referralCode)
    }

    /**
     * SHOPPER METHODS
     */

    override suspend fun requestChangeEmailPin(newEmail: String): MessageResponseSkip {
        // Requests a PIN for the new address; confirmChangeEmailPin must follow with that PIN.
        return httpClient.client
            .post<MessageResponseSkip>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account/email_change/request") {
                body = hashMapOf("new_email" to newEmail)
            }
    }

    override suspend fun confirmChangeEmailPin(
        newEmail: String,
        code: Int
    ): SkipShopperLoginResponse {
        return httpClient.client
            .post<SkipShopperLoginResponse>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account/email_change/confirm") {
                // The map mixes a String and an Int, so the code is sent as a number, not as text.
                body = hashMapOf(
                    "new_email" to newEmail,
                    "code" to code
                )
            }
    }

    override suspend fun getShopperInformation(): SkipShopperResponse {
        return httpClient.client
            .get<SkipShopperResponse>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/me")
    }

    override suspend fun applyCashCode(cashCode: String): CashCodeResponseSkip {
        val client: HttpClient = this.httpClient.client
        val url: String = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/cash_code"
        // The request body carries one entry, keyed "cash_code".
        // The response type is inferred from the declared return type, so changing that type
        // changes how the reply is read.
        return client.post(url) {
                body = hashMapOf("cash_code" to cashCode)
            }
    }

    override suspend fun deactivateShopperAccount(): SkipShopperResponse {
        val client: HttpClient = this.httpClient.client
        val url: String = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account"
        // DELETE with no body on the account route; the updated shopper record is the reply.
        return client.delete(url)
    }

    override suspend fun updateShopperAccount(updateShopperProfileRequestBody: UpdateShopperProfileRequestBody): SkipShopperResponse {
        val client: HttpClient = this.httpClient.client
        val url: String = SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/account"
        // PUT on the same account route that deactivateShopperAccount deletes.
        return client.put(url) {
                body = updateShopperProfileRequestBody
            }
    }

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
        statuses: List<SkipCartStatus>,
        storeIds: List<Int>?
    ): CartListResponse {

        // The cart filter is sent as a JSON string in the "query" parameter.
        var query = "{\"limit\": ${limit}, \"offset\": ${offset}, \"order_ahead\": \"${orderAhead.name.lowercase(Locale.getDefault())}\", " +
            "\"status\": ${statuses.map { "\"${it.name.lowercase(Locale.getDefault())}\"" }}"

        // A null list leaves the "id" key out entirely, while an empty list is sent as "id": [].
        cartIds?.let {
            query += ", \"id\": $cartIds"
        }

        // Same rule for store ids: null omits "store_id", so limit 10, offset 0, no store ids and
        // a null cart list produce only limit, offset, order_ahead and status.
        storeIds?.let {
            query += ", \"store_id\": $storeIds"
        }

        // The object is closed only after both optional keys, so every key stays inside the
        // braces.
        query += "}"

        print(query)

        // The assembled filter travels URL-encoded in the single "query" parameter.
        return httpClient.client.get(
            SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/carts"
        ) {
            parameter("query", query)
        }
    }

    override suspend fun deleteShoppingList(
        shoppingListId: Int
    ): MessageResponseSkip {
        return httpClient.client.delete(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/shopping_list") {}
    }

    override suspend fun getShoppingListById(shoppingListId: Int): ShoppingListResponseSkip =
        httpClient.client.get<ShoppingListResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_list")

    override suspend fun getShoppingLists(limit: Int, offset: Int): AllShoppingListsResponseSkip {
        // Paging is sent as a JSON object in the "query" parameter.
        val query: String = """{"limit": $limit, "offset": $offset}"""

        // Paging, e.g. limit 25 and offset 50, is sent as {"limit": 25, "offset": 50}.
        return httpClient.client.get<AllShoppingListsResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_lists"){
            parameter("query", query)
        }
    }

    override suspend fun createShoppingList(items: List<ShoppingListItemSkip>, name: String): ShoppingListResponseSkip =
        httpClient.client.post<ShoppingListResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_list")

    /**
     * Shopper endpoints that send a request body through the HTTP client and receive a typed response.
     */
    override suspend fun editShoppingList(shoppingList: ShoppingListSkip): ShoppingListResponseSkip =
        httpClient.client.put<ShoppingListResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/shopping_list") {
            body = shoppingList
        }
    override suspend fun leaveFeedbackForCart(feedbackRequestBody: FeedbackRequestBody): MessageResponseSkip =
        httpClient.client.post<MessageResponseSkip>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/feedback") {
            body = feedbackRequestBody
        }
    /**
     * The whole toggle request goes in the body, and the updated cart is the reply.
     */
    override suspend fun setSpendingWalletBalance(requestBody: ToggleWalletSpendRequestBody): SkipCartResponse =
        httpClient.client.put<SkipCartResponse>("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/toggle_wallet") {
            body = requestBody
        }

    override suspend fun completeCartAction(
        cartId: Int,
        actions: List<SkipCartActionToComplete>
    ): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/complete_action")
    }

    override suspend fun readyZiplineCart(
        cartId: Int,
        needsAssistance: Boolean,
        paymentToken: String
    ): SkipCartReadyResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/zipline_ready")
    }

    /**
     * Coupons are applied through a PUT, and the cart comes back in its new state.
     */
    override suspend fun activateCoupons(requestBody: ActivateCouponsRequestBody): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/activate_coupons") {
            body = requestBody
        }
    }

    override suspend fun startScanNGoCart(storeId: Int): ShoppingTripData {
        return httpClient.client.post(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/start") {
            // A Scan and Go trip begins from only the store id; the returned trip data is what
            // later cart calls work with.
            body = hashMapOf("store_id" to storeId)
        }
    }

    override suspend fun addAction(requestBody: AddActionRequestBody): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/add_action") {
            body = requestBody
        }
    }

    override suspend fun unreadyCart(cartId: Int): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/unready") {
            // Unready and tender both send only the cart id, under the key "cart_id".
            body = hashMapOf("cart_id" to cartId)
        }
    }

    override suspend fun tenderCart(cartId: Int): SkipCartResponse {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/tender") {
            body = hashMapOf("cart_id" to cartId)
        }
    }

    // Requests that put a cart into third-party tender, void a cart, and fetch item
    // details from the Skip shopper endpoints.
    override suspend fun tenderThirdParty(cartId: Int) : SkipCartResponse  {
        // Same single-key body as tenderCart, but on the third-party tender route.
        return httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/third_party_tender") {
            body = hashMapOf(
                "cart_id" to cartId
            )
        }
    }

    override suspend fun voidCart(cartId: Int) : SkipCartResponse  {
        return httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/stop")
    }

    override suspend fun getItemDetails(requestBody: ScanItemsRequestBody) : ItemDetailsResponseSkip  {
        // The declared return type selects what the reply is decoded into.
        return httpClient.client.put("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/scan_items") {
            body = requestBody
        }
    }

    // Ready-cart calls: each builds a PUT request to a shopper ready endpoint,
    // executes it, and returns the parsed SkipCartReadyResponse.
    override suspend fun readyVerifiedCreditCardCart(readyCartRequestBody: ShopperCCReadyRequestBody): SkipCartReadyResponse {
        // Verified credit card ready: the full request body is sent and a ready response is
        // returned.
        return httpClient.client.put {
            url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/credit_card_ready/verified")
            body = readyCartRequestBody
        }
    }

    override suspend fun readyCartVerified(
        cartId: Int,
        needsAssistance: Boolean,
        paymentMethodId: Int
    ): SkipCartReadyResponse {
        return httpClient.client.put {
            url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/credit_card_ready")
        }
    }

    override suspend fun readyThirdParty(requestBody: ShopperThirdPartyReadyRequestBody): SkipCartReadyResponse {
        // Third-party ready follows the same PUT shape with its own request body.
        return httpClient.client.put {
            url(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/third_party_ready")
            body = requestBody
        }
    }

    override suspend fun deleteZiplinePaymentMethod(ziplineMethodId: Int): MessageResponseSkip {
        val url = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/zipline_method"
        // DELETE on the zipline method route, decoded as a message response.
        return httpClient.client.delete<MessageResponseSkip>(url)
    }

    override suspend fun createZiplinePaymentMethod(): ZiplinePaymentMethodSkip {
        val url = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/zipline_method"
        // POST with no body; the created zipline method comes back as the reply.
        return httpClient.client.post<ZiplinePaymentMethodSkip>(url)
    }

    override suspend fun createVerifiedCreditCart(verifiedCreditCardRequestBody: VerifiedCreditCardRequestBody): PaymentMethodResponseSkip {
        val url = "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/verified_credit_card"
        // The verified card details go in the body, and the new payment method is returned.
        return httpClient.client.post<PaymentMethodResponseSkip>(url) {
            body = verifiedCreditCardRequestBody
        }
    }

    override suspend fun getPaymentMethods(): PaymentMethodsResponseSkip {
        // Lists all saved payment methods with a plain GET and no filter.
        return httpClient.client.get(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/payment_methods")
    }

    override suspend fun updatePaymentMethod(requestBody: UpdatePaymentMethodRequestBody): PaymentMethodResponseSkip {
        return httpClient.client.put(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/payment_method") {
            body = requestBody
        }
    }

    override suspend fun deletePaymentMethod(paymentMethod: PaymentMethodSkip): PaymentMethodResponseSkip {
        return httpClient.client.delete(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/payment_method") {
            // Only the method's id is sent, under the key "id"; the rest of the object is not
            // used.
            body = hashMapOf("id" to paymentMethod.id)
        }
    }

    override suspend fun cardConnectTokenize(cardSecureTokenizeRequestBody : CardSecureTokenizeRequestBody): CardSecureTokenizeResponse =
        httpClient.client.post(SkipSDKSettings.CARD_SECURE_BASE_URL + "cardsecure/api/v1/ccn/tokenize") {
        body = cardSecureTokenizeRequestBody
    }

    override suspend fun getLoyaltyCards(): LoyaltyCardsResponseSkip =
        httpClient.client.get(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/loyalty/loyalty_card")

    override suspend fun addLoyaltyProgram(
        addLoyaltyRequestBody: AddLoyaltyRequestBody,
    ): LoyaltyCardResponseSkip =
        httpClient.client.post(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/loyalty/loyalty_card") {
        body = addLoyaltyRequestBody
    }

    /**
     * Starts an order-ahead cart.
     * @param requestBody
     * @return [ShoppingTripData]
     */
    override suspend fun startOrderAheadCart(requestBody: StartOrderAheadCartRequestBody): ShoppingTripData {
        // Order-ahead carts start on their own route and return the same trip data type as
        // startScanNGoCart.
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
        // Sets how the order-ahead order is fulfilled and returns the updated cart.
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
        return httpClient.client.delete<MessageResponseSkip>(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/shopper/loyalty/loyalty_card") {
            // The loyalty card to remove is named in the DELETE body.
            body = deleteLoyaltyCardRequestBody
        }
    }

    override suspend fun setLocationStatus(
        customerLocationRequestBody: OrderAheadSetCustomerLocationRequestBody
    ) : SkipCartResponse {

        val url =
            "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/order_ahead/customer_location"
        // The shopper's location status for an order-ahead cart is sent with PUT, and the cart is
        // returned.
        return httpClient.client.put<SkipCartResponse>(url){
            body = customerLocationRequestBody
        }
    }

    override suspend fun setOrderAheadNotes(
         productNotesRequestBody: OrderAheadProductNotesRequestBody
    ): SkipCartResponse {
        val url =
            "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/order_ahead/notes"
        // Product notes are stored through the same PUT-and-return-cart pattern.
        return httpClient.client.put<SkipCartResponse>(url){
            body = productNotesRequestBody
        }
    }

    override suspend fun requestResetPasswordEmail(
        email: String
    ): MessageResponseSkip {
        val url =
            "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/password_reset/request"
        return httpClient.client.post<MessageResponseSkip>(url) {
            // The account type is always "shopper", so this call cannot request resets for other
            // account types.
            body =
                hashMapOf(
                    "email" to email,
                    "account_type" to "shopper"
                )
        }
    }

    // An implementation of the API requests using Ktor client
    override suspend fun resetPassword(requestBody: ResetPasswordRequestBody): SkipShopperLoginResponse {
        return httpClient.client.post {
            url {
                // takeFrom parses the full string into the URL builder, replacing any URL already
                // there.
                takeFrom(SkipSDKSettings.SKIP_BASE_ENDPOINT + "/v1/password_reset/confirm")
            }
            body = requestBody
        }
    }

    override suspend fun loadCategoryImageMap(retailer: String): List<CategoryImageObject> {
        return httpClient.client.get{
            // The retailer name is lowercased before being put into the file name, so "Demo" loads
            // demo_plu_categories.json from the docs host.
            url { takeFrom("${SkipSDKSettings.SKIP_DOCS_BASE_URL}/skip-prod-frontend-docs/${retailer.lowercase(Locale.getDefault())}_plu_categories.json") }
        }
    }

    override suspend fun loadTobaccoOptions(): List<CategoryTobaccoObject> {
        return httpClient.client.get {
            // A fixed JSON file on the docs host, decoded straight into a list.
            url { takeFrom("${SkipSDKSettings.SKIP_DOCS_BASE_URL}/skip-prod-frontend-docs/tobacco_lists.json") }
        }
    }

    // Request functions that put cart items, post an email receipt request and fetch FAQs.
    override suspend fun setItems(setItemsRequestBody: SetItemsRequestBody): SkipCartResponse {
        return httpClient.client.put {
            // The full item set for the cart is sent with PUT, and the updated cart is returned.
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/set_items")
            body = setItemsRequestBody
        }
    }

    override suspend fun emailReceipt(cartId: Int): MessageResponseSkip {
        return httpClient.client.post {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/shopper/email_receipt")
            // Only the cart id is sent; the reply is a plain message.
            body = hashMapOf("cart_id" to cartId)
        }
    }

    override suspend fun getFaqs(): FAQWithCategoriesResponse {
        // GET with no parameters, returning FAQs grouped by category.
        return httpClient.client.get {
            url("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/get_faqs")
        }
    }
}
