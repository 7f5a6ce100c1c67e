/*
 * Declares every suspend call the SDK makes to the Skip backend, and each returns a typed model
 * except the two sign-up code calls, which return a raw JsonObject. View models reach it in two
 * ways: injected through Koin (LoginViewModel, OnboardingViewModelSkip) or as SkipSDK.api (FAQ and
 * shopping-list loading). In both cases the calls run from coroutines launched in the view model's
 * clientScope. Sign-up runs in a fixed order: checkIfShopperExists, then createPendingShopper,
 * whose pendingShopper id feeds finishPendingShopper. Default argument values declared here apply
 * to every implementation, because Kotlin does not let an override restate them.
 */
package com.evvalor.skipshopper.SkipSDK.network

import kotlinx.serialization.json.JsonObject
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
 * The Skip backend calls. SkipApi implements them over the shared SkipHttpClient.
 */
interface SkipApiInterface {
    /**
     * Looks stores up by IDs only; the overload below adds a search circle around a point, and
     * Kotlin picks between the two by the argument list.
     */
    suspend fun getStores(retailerIDs: List<Int>, storeIDs: List<Int>): SkipStoresResponse
    /**
     * The radius is in meters, limit caps the number of stores, and both ID lists are passed along
     * with the point.
     */
    suspend fun getStores(
        latitude: Float,
        longitude: Float,
        radiusInMeters: Int,
        limit: Int,
        storeIDs: List<Int>,
        retailerIDs: List<Int>
    ): SkipStoresResponse
    /**
     * Resolves one store ID to the store together with its retailer.
     */
    suspend fun getStoreAndRetailer(storeId: Int): StoreAndRetailer
    /**
     * The parameters run alphabetically, so latitude and longitude are not adjacent, and named
     * arguments keep them apart. Paging goes through limit and offset, and retailer defaults to an
     * empty list.
     */
    suspend fun getNearbyStores(
        latitude: Float,
        limit: Int,
        longitude: Float,
        offset: Int,
        radius: Int,
        retailer: List<Int> = emptyList()
    ): SkipStoresResponse
    /**
     * Per-store reference data keyed by storeId, like the aisle locations below.
     */
    suspend fun getPLUListForStore(storeId: Int): PLUListResponseSkip
    suspend fun getAisleLocationsForStore(storeId: Int): AisleLocationListResponseSkip
    /**
     * Field-by-field form of the next overload. OnboardingViewModelSkip passes a blank phone
     * number as null and reads pendingShopper from the result; that id then goes to
     * finishPendingShopper.
     */
    suspend fun createPendingShopper(
        email: String?,
        firstName: String?,
        lastName: String?,
        phoneNumber: String?
    ): PendingShopperResponseSkip
    /**
     * Takes the whole request as one body, which may itself be null.
     */
    suspend fun createPendingShopper(pendingShopperRequest: StartPendingShopperRequestBody?): PendingShopperResponseSkip
    /**
     * OnboardingViewModelSkip passes only the email, with a null phone number, and treats the
     * email field of the result as whether an account exists for it. On true it stops the sign-up
     * there.
     */
    suspend fun checkIfShopperExists(email: String?, phoneNumber: String?): ShopperExistsResponseSkip
    /**
     * This call and verifySMSCode return a raw JsonObject, so callers read its fields by name
     * without a typed model.
     */
    suspend fun requestCode(requestBody: ShopperSignupSendCodeRequestBody): JsonObject
    suspend fun verifySMSCode(verifyCodeRequestBody: ShopperSignupVerifyCodeRequestBody): JsonObject
    /**
     * Ends sign-up with a login response. OnboardingViewModelSkip passes a
     * ShopperFinishSignupPasswordRequestBody here, carrying the chosen password and the pending
     * shopper's id.
     */
    suspend fun finishPendingShopper(signupFinishRequestBody: ShopperFinishSignupRequestBody): SkipShopperLoginResponse
    /**
     * These four sign-ins all return the same login response. LoginViewModel wraps the password,
     * Google and Facebook ones in signInResource.
     */
    suspend fun loginWithApple(appleToken: String): SkipShopperLoginResponse
    suspend fun loginWithPassword(email: String, password: String): SkipShopperLoginResponse
    suspend fun loginWithGoogle(googleToken: String): SkipShopperLoginResponse
    suspend fun loginWithFacebook(facebookToken: String): SkipShopperLoginResponse
    /**
     * Quickies use favorite request bodies for create and edit. The list is paged by limit and
     * offset and filtered by retailer IDs.
     */
    suspend fun deleteQuicky(quickyId: Int): MessageResponseSkip
    suspend fun getQuickyListByRetailer(limit: Int, offset: Int, retailerIds: List<Int>): QuickyListResponseSkip
    suspend fun createQuicky(favoriteCreateRequestBody: FavoriteCreateRequestBody): QuickyResponseSkip
    suspend fun editQuicky(favoriteUpdateRequestBody: FavoriteUpdateRequestBody): QuickyResponseSkip
    suspend fun getShopperReferralCode(): ReferralCodeResponseSkip
    suspend fun getActiveReferralCodeAmount(): ActiveReferralCodeAmountResponseSkip
    suspend fun applyReferralCode(referralCode: String): MessageResponseSkip
    /**
     * Works in two steps: request a PIN for the new email, then confirm with the same email and
     * the code as an Int. Confirming returns a login response rather than a shopper response.
     */
    suspend fun requestChangeEmailPin(newEmail: String): MessageResponseSkip
    suspend fun confirmChangeEmailPin(newEmail: String, code: Int): SkipShopperLoginResponse
    suspend fun getShopperInformation(): SkipShopperResponse
    suspend fun applyCashCode(cashCode: String): CashCodeResponseSkip
    suspend fun deactivateShopperAccount(): SkipShopperResponse
    suspend fun updateShopperAccount(
        updateShopperProfileRequestBody: UpdateShopperProfileRequestBody
    ): SkipShopperResponse
    /**
     * Each token is nullable, so one call can carry any of the three providers.
     */
    suspend fun linkThirdPartyToken(
        appleToken: String?,
        facebookToken: String?,
        googleToken: String?
    ): SkipShopperLoginResponse
    /**
     * Optional parameters come before the required ones (limit, offset, statuses), so callers must
     * name their arguments to keep the defaults: null cart and store IDs, and orderAhead INCLUDE.
     */
    suspend fun getCartsForShopper(
        cartIds: List<Int>? = null,
        limit: Int,
        offset: Int,
        orderAhead: CartQueryOrderAheadStatus = CartQueryOrderAheadStatus.INCLUDE,
        statuses: List<SkipCartStatus>,
        storeIds: List<Int>? = null
    ): CartListResponse
    suspend fun deleteShoppingList(shoppingListId: Int): MessageResponseSkip
    suspend fun getShoppingListById(shoppingListId: Int): ShoppingListResponseSkip
    /**
     * ShoppingListsViewModel asks for one page of 100 starting at offset 0.
     */
    suspend fun getShoppingLists(limit: Int, offset: Int): AllShoppingListsResponseSkip
    suspend fun createShoppingList(items: List<ShoppingListItemSkip>, name: String): ShoppingListResponseSkip
    suspend fun editShoppingList(shoppingList: ShoppingListSkip): ShoppingListResponseSkip
    suspend fun leaveFeedbackForCart(feedbackRequestBody: FeedbackRequestBody): MessageResponseSkip
    suspend fun setSpendingWalletBalance(requestBody: ToggleWalletSpendRequestBody): SkipCartResponse
    /**
     * The cart calls here return SkipCartResponse; the ready calls below return
     * SkipCartReadyResponse instead.
     */
    suspend fun completeCartAction(cartId: Int, actions: List<SkipCartActionToComplete>): SkipCartResponse
    /**
     * The ready variants differ by what identifies the payment: a payment token here, a payment
     * method ID in readyCartVerified, or a whole request body in the others.
     */
    suspend fun readyZiplineCart(cartId: Int, needsAssistance: Boolean, paymentToken: String): SkipCartReadyResponse
    suspend fun activateCoupons(requestBody: ActivateCouponsRequestBody): SkipCartResponse
    /**
     * Starting a trip, here or with startOrderAheadCart, returns ShoppingTripData rather than a
     * cart response.
     */
    suspend fun startScanNGoCart(storeId: Int): ShoppingTripData
    suspend fun addAction(requestBody: AddActionRequestBody): SkipCartResponse
    suspend fun unreadyCart(cartId: Int): SkipCartResponse
    suspend fun tenderCart(cartId: Int): SkipCartResponse
    suspend fun tenderThirdParty(cartId: Int): SkipCartResponse
    suspend fun voidCart(cartId: Int): SkipCartResponse
    suspend fun getItemDetails(requestBody: ScanItemsRequestBody): ItemDetailsResponseSkip
    suspend fun readyVerifiedCreditCardCart(readyCartRequestBody: ShopperCCReadyRequestBody): SkipCartReadyResponse
    suspend fun readyCartVerified(cartId: Int, needsAssistance: Boolean, paymentMethodId: Int): SkipCartReadyResponse
    suspend fun readyThirdParty(requestBody: ShopperThirdPartyReadyRequestBody): SkipCartReadyResponse
    suspend fun deleteZiplinePaymentMethod(ziplineMethodId: Int): MessageResponseSkip
    suspend fun createZiplinePaymentMethod(): ZiplinePaymentMethodSkip
    suspend fun createVerifiedCreditCart(
        verifiedCreditCardRequestBody: VerifiedCreditCardRequestBody
    ): PaymentMethodResponseSkip
    suspend fun getPaymentMethods(): PaymentMethodsResponseSkip
    suspend fun updatePaymentMethod(requestBody: UpdatePaymentMethodRequestBody): PaymentMethodResponseSkip
    /**
     * Takes the whole payment method model, where the other payment delete call takes only an ID.
     */
    suspend fun deletePaymentMethod(paymentMethod: PaymentMethodSkip): PaymentMethodResponseSkip
    suspend fun cardConnectTokenize(
        cardSecureTokenizeRequestBody: CardSecureTokenizeRequestBody
    ): CardSecureTokenizeResponse
    suspend fun getLoyaltyCards(): LoyaltyCardsResponseSkip
    suspend fun addLoyaltyProgram(addLoyaltyRequestBody: AddLoyaltyRequestBody): LoyaltyCardResponseSkip
    suspend fun startOrderAheadCart(requestBody: StartOrderAheadCartRequestBody): ShoppingTripData
    suspend fun setOrderAheadRequestType(
        orderAheadOrderTypeRequestBody: OrderAheadOrderTypeRequestBody
    ): SkipCartResponse
    suspend fun deleteLoyaltyProgram(deleteLoyaltyCardRequestBody: DeleteLoyaltyCardRequestBody): MessageResponseSkip
    suspend fun setLocationStatus(
        customerLocationRequestBody: OrderAheadSetCustomerLocationRequestBody
    ): SkipCartResponse
    suspend fun setOrderAheadNotes(productNotesRequestBody: OrderAheadProductNotesRequestBody): SkipCartResponse
    suspend fun requestResetPasswordEmail(email: String): MessageResponseSkip
    suspend fun resetPassword(requestBody: ResetPasswordRequestBody): SkipShopperLoginResponse
    /**
     * The two catalog lookups return plain lists rather than a response wrapper, and the category
     * image map is chosen by a retailer string.
     */
    suspend fun loadCategoryImageMap(retailer: String): List<CategoryImageObject>
    suspend fun loadTobaccoOptions(): List<CategoryTobaccoObject>
    suspend fun setItems(setItemsRequestBody: SetItemsRequestBody): SkipCartResponse
    suspend fun emailReceipt(cartId: Int): MessageResponseSkip
    /**
     * FAQViewModel fetches this and stores its faqs field.
     */
    suspend fun getFaqs(): FAQWithCategoriesResponse
}
