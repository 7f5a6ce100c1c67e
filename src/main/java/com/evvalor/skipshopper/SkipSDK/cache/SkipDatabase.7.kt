package com.evvalor.skipshopper.SkipSDK.cache

import cache.SkipSDKDatabaseQueries
import kotlin.time.ExperimentalTime
import model.AisleLocationObjectSkip
import model.CategoryImageObject
import model.CategoryTobaccoObject
import model.DeleteLoyaltyCardRequestBody
import model.FAQWithCategory
import model.LoyaltyCardSkip
import model.PLUObjectSkip
import model.PaymentMethodSkip
import model.QuickySkip
import model.SDKOnboardingData
import model.ShoppingListSkip
import model.ShoppingTripData
import model.SkipAuthentication
import model.SkipCart
import model.SkipConfetti
import model.SkipRetailer
import model.SkipShopper
import model.SkipShopperTokenInfo
import model.SkipSignInMethod
import model.SkipStore
import model.StartCartShopperSkip
import model.ZiplinePaymentMethodSkip

// Write, update and delete operations on the local cache, plus the helpers that insert
// single records and compare carts.
class SkipDatabase(private val dbQuery: SkipSDKDatabaseQueries) {

    /**
     * The token and expiration come from auth, but the refresh token comes from the separate
     * parameter. Any refresh token inside auth is ignored.
     */
    internal fun createSkipAuthentication(
        auth: SkipShopperTokenInfo,
        refreshToken: String,
        signInMethod: SkipSignInMethod
    ) {
        val authentication = SkipAuthentication(
            token = auth.token,
            refreshToken = refreshToken,
            expiration = auth.expiration,
            signInMethod = signInMethod
        )

        dbQuery.transaction {
            insertAuthentication(authentication)
        }
    }

    internal fun createTobaccoOptionsList(options: List<CategoryTobaccoObject>) {
        dbQuery.transaction {
            insertTobaccoOptionsList(options)
        }
    }

    /**
     * The retailer string is stored alongside each image so removeCategoryImagesForRetailer can
     * target it later.
     */
    internal fun createCategoryImagesForRetailer(retailer: String, images: List<CategoryImageObject>) {
        dbQuery.transaction {
            insertCategoryImagesListForRetailer(retailer, images)
        }
    }

    internal fun removeShopper() {
        dbQuery.removeSkipShopper()
    }

    internal fun removeAllStores() {
        dbQuery.removeAllSkipStores()
    }

    internal fun removeAllAisleLocations() {
        dbQuery.removeAllAisleLocations()
    }

    internal fun removeAllShoppingLists() {
        dbQuery.removeAllShoppingLists()
    }

    internal fun removeAllRetailers() {
        dbQuery.removeAllSkipRetailers()
    }

    internal fun removeAllFavorites() {
        dbQuery.removeAllQuickies()
    }

    internal fun removeAllPaymentMethods() {
        dbQuery.removeAllPaymentMethods()
    }

    /**
     * Removes the card matching both the retailer id and the loyalty program from the request
     * body.
     */
    internal fun deleteLoyaltyProgram(deleteLoyaltyCardRequestBody: DeleteLoyaltyCardRequestBody) {
        dbQuery.removeLoyaltyCard(deleteLoyaltyCardRequestBody.retailerId, deleteLoyaltyCardRequestBody.loyaltyProgram)
    }

    internal fun deletePaymentMethod(paymentMethod: PaymentMethodSkip) {
        // A method without an id is skipped and nothing is removed.
        paymentMethod.id?.let {
            dbQuery.removePaymentMethod(paymentMethod.id)
        }
    }

    internal fun removeAllZiplinePaymentMethods() {
        dbQuery.removeAllZiplinePaymentMethods()
    }

    internal fun removeSkipAuthentication() {
        dbQuery.removeSkipAuthentication()
    }

    internal fun removeTobaccoOptions() {
        dbQuery.removeTobaccoOptionsList()
    }

    internal fun removeCategoryImagesForRetailer(retailer: String) {
        dbQuery.removeCategoryImagesForRetailer(retailer)
    }

    /**
     * Stored preferred flags are cleared only when at least one incoming method is preferred. If
     * none is, the stored preference is left as it is. An empty list clears nothing and inserts
     * nothing.
     */
    internal fun createPaymentMethods(paymentMethods: List<PaymentMethodSkip>) {
        // True as soon as any element has preferred set. Several preferred entries are all
        // inserted as preferred.
        val hasSelectedPreferredPayment = paymentMethods.firstOrNull { it.preferred } != null
        if (hasSelectedPreferredPayment) {
            dbQuery.updatePreferredOnAllPaymentMethodsToFalse()
        }
        dbQuery.transaction {
            paymentMethods.forEach {
                insertPaymentMethod(it)
            }
        }
    }

    /**
     * Setting this method as preferred first clears the flag on all stored methods, so it ends up
     * the only preferred one. A non-preferred update leaves the other flags untouched.
     */
    internal fun updatePaymentMethod(paymentMethod: PaymentMethodSkip) {
        if (paymentMethod.preferred) {
            dbQuery.updatePreferredOnAllPaymentMethodsToFalse()
        }
        dbQuery.transaction {
            insertPaymentMethod(paymentMethod)
        }
    }

    /**
     * Replaces the whole table: delete and inserts share one transaction. An empty list leaves the
     * table empty.
     */
    internal fun createZiplinePaymentMethods(ziplinePaymentMethods: List<ZiplinePaymentMethodSkip>) {
        dbQuery.transaction {
            // Inside the transaction block this resolves to the class member, which calls the
            // query of the same name.
            removeAllZiplinePaymentMethods()
            ziplinePaymentMethods.forEach { ziplinePaymentMethod ->
                insertZiplinePaymentMethod(ziplinePaymentMethod)
            }
        }
    }

    /**
     * Full replace in one transaction: the old rows are removed, then the list is inserted. An
     * empty list clears all aisle locations.
     */
    internal fun createAisleLocations(aisleLocationObjects: List<AisleLocationObjectSkip>) {
        dbQuery.transaction {
            removeAllAisleLocations()
            aisleLocationObjects.forEach { aisleLocationObject ->
                insertAisleLocation(aisleLocationObject)
            }
        }
    }

    /**
     * Full replace of all shopping lists in one transaction. An empty list leaves none stored.
     */
    internal fun createShoppingLists(shoppingLists: List<ShoppingListSkip>) {
        dbQuery.transaction {
            removeAllShoppingLists()
            shoppingLists.forEach {
                insertShoppingList(it)
            }
        }
    }

    internal fun upsertShoppingTripDataEntity(shoppingTripData: ShoppingTripData) {
        // The cart's own id is the key for the trip data.
        dbQuery.upsertShoppingTripDataEntity(
            cartId = shoppingTripData.cart.id,
            cart = shoppingTripData.cart,
            confetti = shoppingTripData.confetti,
            token = shoppingTripData.token,
            shopper = shoppingTripData.shopper
        )
    }

    /**
     * Arguments left out are passed to the upsert as null.
     */
    internal fun upsertShoppingTripDataEntity(
        cart: SkipCart,
        confetti: SkipConfetti? = null,
        token: String? = null,
        shopper: StartCartShopperSkip? = null,
    ) {
        dbQuery.upsertShoppingTripDataEntity(
            cartId = cart.id,
            cart = cart,
            confetti = confetti,
            token = token,
            shopper = shopper
        )
    }

    /**
     * Writes a single list through the same insert used by createShoppingLists, without clearing
     * the others.
     */
    internal fun updateShoppingList(shoppingList: ShoppingListSkip) {
        dbQuery.transaction {
            insertShoppingList(shoppingList)
        }
    }

    /**
     * Each call resolves to the FAQWithCategory overload of insertShoppingList, which upserts an
     * FAQ row, not a shopping list.
     */
    private fun updateFAQWithCategory(faqs: List<FAQWithCategory>) {
        dbQuery.transaction {
            faqs.forEach { faq ->
                insertShoppingList(faq)
            }
        }
    }

    private fun insertShoppingList(faqWithCategory: FAQWithCategory) {
        dbQuery.upsertFAQSkipEntity(
            category = faqWithCategory.category,
            faqs = faqWithCategory.faqs,
            image_url = faqWithCategory.imageUrl
        )
    }

    private fun upsertPLUList(storeId: Int, pluList: List<PLUObjectSkip>) {
        dbQuery.upsertStorePLUList(storeId, pluList)
    }

    /**
     * The stored onboarding data is removed before the insert, so at most one entry is kept.
     */
    private fun upsertSDKOnboardingData(sdkOnboardingData: SDKOnboardingData) {
        dbQuery.removeSDKOnbaoardingData()
        dbQuery.insertSDKOnboardingEntity(
            store = sdkOnboardingData.store,
            retailer = sdkOnboardingData.retailer
        )
    }

    private fun upsertSkipStore(store: SkipStore) {
        dbQuery.upsertSkipStore(
            address = store.address,
            allowedTokenIssuer = store.allowedTokenIssuer,
            businessStoreId = store.businessStoreId,
            checkoutMessage = store.checkoutMessage,
            checkpoint = store.checkpoint,
            city = store.city,
            curbsideHours = store.curbsideHours,
            distance = store.distance,
            driveThruHours = store.driveThruHours,
            id = store.id,
            kitchenHours = store.kitchenHours,
            latitude = store.latitude,
            longitude = store.longitude,
            name = store.name,
            orderAheadHours = store.orderAheadHours,
            orderTypes = store.orderTypes,
            phoneNumber = store.phoneNumber,
            postalCode = store.postalCode,
            priceOverride = store.priceOverride,
            retailer = store.retailer,
            retailerId = store.retailerId,
            status = store.status,
            storeHours = store.storeHours,
            storefrontPhotoUrl = store.storefrontPhotoUrl,
            timezone = store.timezone,
            ziplineMerchantId = store.ziplineMerchantId,
        )
    }

    private fun upsertRetailer(retailer: SkipRetailer) {
        dbQuery.upsertSkipRetailer(
            countryCode = retailer.countryCode,
            currencyCode = retailer.currencyCode,
            id = retailer.id,
            logoUrl = retailer.logoUrl,
            loyaltyEnrollment = retailer.loyaltyEnrollment,
            loyaltyPrograms = ArrayList(retailer.loyaltyPrograms),
            primaryColor = retailer.primaryColor,
            retailer = retailer.retailer,
            storefrontUrl = retailer.storefrontUrl,
            styleBackground = retailer.styleBackground,
            type = retailer.type,
            ziplineCardTitle = retailer.ziplineCardTitle,
            ziplineImageUrl = retailer.ziplineImageUrl
        )
    }

    private fun insertQuicky(quicky: QuickySkip) {
        dbQuery.upsertFavorite(
            id = quicky.id,
            items = quicky.items,
            name = quicky.name,
            retailerId = quicky.retailerId
        )
    }

    private fun insertCart(cart: SkipCart) {
        dbQuery.insertCart(
            actions = cart.actions,
            coupons = cart.coupons,
            customer_id = cart.customerId,
            id = cart.id,
            item_count = cart.itemCount,
            items = cart.items,
            order_ahead_info = cart.orderAheadInfo,
            payment_card_type = cart.paymentCardType,
            payment_last_four = cart.paymentLastFour,
            promotion_descriptions = cart.promotionDescriptions,
            status = cart.status,
            store_id = cart.storeId,
            subtotal = cart.subtotal,
            tax = cart.tax,
            tendered_timestamp = cart.tenderedTimestamp,
            total = cart.total,
            updated_at = cart.updatedAt,
            version = cart.version,
            wallet_balance = cart.walletBalance
        )
    }

    private fun insertLoyaltyCard(loyaltyCard: LoyaltyCardSkip) {
        dbQuery.insertLoyaltySkip(
            customerId = loyaltyCard.customerId,
            id = loyaltyCard.id,
            loyaltyImageUrl = loyaltyCard.loyaltyImageUrl,
            loyaltyLevel = loyaltyCard.loyaltyLevel,
            loyaltyProgram = loyaltyCard.loyaltyProgram,
            memberId = loyaltyCard.memberId,
            phoneNumber = loyaltyCard.phoneNumber,
            retailerId = loyaltyCard.retailerId
        )
    }

    private fun insertShopper(shopper: SkipShopper) {
        dbQuery.insertSkipShopper(
            avatarUrl = shopper.avatarUrl,
            birthday = shopper.birthday,
            cartId = shopper.cartId,
            customerId = shopper.customerId,
            email = shopper.email,
            firstName = shopper.firstName,
            lastName = shopper.lastName,
            phoneNumber = shopper.phoneNumber,
            phoneOs = shopper.phoneOs,
            referralCode = shopper.referralCode,
            referralCodeUsed = shopper.referralCodeUsed,
            referralEligible = shopper.referralEligible,
            signinMethods = shopper.signinMethods,
            skipBalance = shopper.skipBalance,
            tester = shopper.tester
        )
    }

    private fun insertAuthentication(auth: SkipAuthentication) {
        dbQuery.insertSkipAuthentication(
            token = auth.token,
            refreshToken = auth.refreshToken,
            expiration = auth.expiration,
            signInMethod = auth.signInMethod
        )
    }

    private fun insertTobaccoOptionsList(options: List<CategoryTobaccoObject>) {
        dbQuery.insertTobaccoOptions(options)
    }

    private fun insertCategoryImagesListForRetailer(retailer: String, images: List<CategoryImageObject>) {
        dbQuery.insertCategoryImages(images, retailer)
    }

    private fun insertZiplinePaymentMethod(ziplinePaymentMethod: ZiplinePaymentMethodSkip) {
        dbQuery.insertZiplinePaymentMethod(
            description = ziplinePaymentMethod.description,
            email = ziplinePaymentMethod.email,
            id = ziplinePaymentMethod.id,
            retailerId = ziplinePaymentMethod.retailerId
        )
    }

    private fun insertPaymentMethod(paymentMethod: PaymentMethodSkip) {
        dbQuery.insertPaymentMethod(
            customerId = paymentMethod.customerId,
            description = paymentMethod.description,
            id = paymentMethod.id,
            lastFour = paymentMethod.lastFour,
            month = paymentMethod.month,
            preferred = paymentMethod.preferred,
            tokens = paymentMethod.tokens,
            type = paymentMethod.type,
            verified = paymentMethod.verified,
            year = paymentMethod.year
        )
    }

    private fun insertAisleLocation(aisleLocationObject: AisleLocationObjectSkip) {
        dbQuery.insertAisleLocation(
            aisle = aisleLocationObject.aisle,
            item = aisleLocationObject.item,
            storeId = aisleLocationObject.storeId
        )
    }

    private fun insertShoppingList(shoppingList: ShoppingListSkip) {
        dbQuery.insertShoppingList(
            id = shoppingList.id,
            items = shoppingList.items,
            lastModified = shoppingList.lastModified,
            name = shoppingList.name
        )
    }

    /**
     * Decides whether newCart may replace currentCart. A negative id on the current cart always
     * lets the new one through. Otherwise the new cart must be no older by updatedAt and have no
     * lower version.
     */
    private fun shouldUpdateCart(
        currentCart: SkipCart,
        newCart: SkipCart
    ): Boolean {
        // A current cart with a negative id is replaced without looking at versions or timestamps.
        if (currentCart.id < 0) {
            return true
        }

        // A missing version counts as -1 on the current cart but 0 on the new one. So two
        // versionless carts pass (0 >= -1). A versionless new cart loses to a current cart at
        // version 3 (0 < 3).
        val currentVersion = currentCart.version ?: -1
        val newVersion = newCart.version ?: 0
        return newCartWasUpdatedAtSameTimeOrAfterCurrentCart(
            currentCart = currentCart,
            newCart = newCart
        ) && newVersion >= currentVersion
    }

    /**
     * True when newCart's updatedAtInstant is equal to or later than currentCart's. An earlier
     * instant gives false.
     */
    @OptIn(ExperimentalTime::class)
    private fun newCartWasUpdatedAtSameTimeOrAfterCurrentCart(
        currentCart: SkipCart,
        newCart: SkipCart
    ): Boolean {
        // A zero difference is not > 0, so equal instants need the separate check below.
        val newCartIsAfterCurrentCart =
            (newCart.updatedAtInstant - currentCart.updatedAtInstant).inNanoseconds > 0
        val theyHaveTheSameTime = newCart.updatedAtInstant == currentCart.updatedAtInstant
        return newCartIsAfterCurrentCart || theyHaveTheSameTime
    }

    // Returns the images unchanged; the retailer id is not used.
    private fun mapSelectingCategoryImages(images: List<CategoryImageObject>, retailerId: String?): List<CategoryImageObject> {
        return images
    }
}
