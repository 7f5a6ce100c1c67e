package com.evvalor.skipshopper.SkipSDK.cache

import cache.SkipSDKDatabaseQueries
import model.AisleLocationObjectSkip
import model.CategoryTobaccoObject
import model.FAQSkip
import model.FAQWithCategory
import model.LoyaltyCardSkip
import model.OrderAheadVehicle
import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType
import model.PLUObjectSkip
import model.PaymentMethodSkip
import model.PaymentTokenSkip
import model.QuickyItemSkip
import model.QuickySkip
import model.SDKOnboardingData
import model.ShoppingListItemSkip
import model.ShoppingListSkip
import model.ShoppingTripData
import model.SkipAllowedTokenIssuer
import model.SkipAuthentication
import model.SkipCart
import model.SkipCartAction
import model.SkipCartItem
import model.SkipCartStatus
import model.SkipConfetti
import model.SkipCoupon
import model.SkipGroupedItemCount
import model.SkipLoyaltyProgram
import model.SkipOrderAheadInfo
import model.SkipPriceOverride
import model.SkipRetailer
import model.SkipShopper
import model.SkipSignInMethod
import model.SkipStore
import model.SkipStoreHours
import model.SkipStoreOrderType
import model.SkipStoreStatus
import model.SkipStoresResponse
import model.SkipWalletBalance
import model.StartCartShopperSkip
import model.ZiplinePaymentMethodSkip

class SkipDatabase(databaseDriverFactory: DatabaseDriverFactory) {
    /**
     * Each SkipDatabase creates its own driver from the factory once, and every query below goes
     * through that one query object.
     */
    private val dbQuery = SkipSDKDatabase(databaseDriverFactory.createDriver()).skipSDKDatabaseQueries

    // Favorites
    internal fun getFavoritesByRetailerIds(retailerIds: List<Int>): List<QuickySkip> {
        // Only favorites whose retailerId is in the given list are returned.
        return dbQuery.selectQuickyByRetailerIds(retailerIds, ::mapFavoritesSelecting).executeAsList()
    }

    /**
     * The tobacco options are stored as one row holding the whole list, not one row per category.
     */
    internal fun getTobaccoOptionsList(): List<CategoryTobaccoObject>? {
        // Returns null when no row is stored. More than one row makes executeAsOneOrNull throw
        // rather than pick one. The single result is cast straight to a list of tobacco
        // categories.
        return dbQuery.selectTobaccoOptions().executeAsOneOrNull() as List<CategoryTobaccoObject>?;
    }

    // Payment Methods
    internal fun getAllPaymentMethods(): List<PaymentMethodSkip> {
        // Every stored payment method is returned whatever its preferred flag, each row mapped
        // through mapPaymentMethodSelecting.
        return dbQuery.selectAllPaymentMethods(::mapPaymentMethodSelecting).executeAsList()
    }

    internal fun getAllPreferredPaymentMethods(): List<PaymentMethodSkip> {
        // Only rows whose preferred flag equals true are returned.
        return dbQuery.selectPreferredPaymentMethods(true,::mapPaymentMethodSelecting).executeAsList()
    }

    internal fun getAllZiplinePaymentMethods(): List<ZiplinePaymentMethodSkip> {
        return dbQuery.selectAllZiplinePaymentMethods(::mapZiplinePaymentMethodSelecting).executeAsList()
    }

    // Mapping functions for non standard data
    private fun mapPaymentMethodSelecting(
        customerId: String,
        description: String,
        id: Int?,
        lastFour: String,
        month: String,
        preferred: Boolean,
        tokens: List<PaymentTokenSkip>,
        type: String,
        verified: Boolean,
        year: String,
    ): PaymentMethodSkip = PaymentMethodSkip(customerId,description,id,lastFour,month,preferred,tokens,type,verified,year)

    private fun mapZiplinePaymentMethodSelecting(description: String, email: String, id: Int, retailerId: Int): ZiplinePaymentMethodSkip
            = ZiplinePaymentMethodSkip(description,email,id,retailerId)

    /**
     * The items are copied into an ArrayList, so the QuickySkip gets a mutable list of its own
     * instead of the one the query produced.
     */
    private fun mapFavoritesSelecting(id: Int, items: List<QuickyItemSkip>, name: String, retailerId: Int): QuickySkip
            = QuickySkip(id, ArrayList(items), name, retailerId)

    /**
     * The items are copied into a mutable ArrayList in the same way as favorites.
     */
    private fun mapShoppingListSelecting(id: Int, items: List<ShoppingListItemSkip>, lastModified: String, name: String): ShoppingListSkip
            = ShoppingListSkip(id, ArrayList(items), lastModified, name)

    // FAQ's
    private fun mapFAQSkipSelecting(category: String, faqs: List<FAQSkip>, imageUrl: String): FAQWithCategory
            = FAQWithCategory(category, faqs, imageUrl)

    // Ordering Ahead
    private fun mapOrderAheadVehicleSelecting(localId: Int, type: OrderAheadVehicleType, color: OrderAheadVehicleColor, makeAndModel: String): OrderAheadVehicle
            = OrderAheadVehicle(localId, type, color, makeAndModel)

    // Misc
    private fun mapSDKOnboardingDataSelecting(store: SkipStore, retailer: SkipRetailer): SDKOnboardingData
            = SDKOnboardingData(store, retailer)

    /**
     * Column order is cartId, cart, confetti, token, shopper, but ShoppingTripData takes cart,
     * confetti, shopper, token, so token and shopper swap places here and cartId is dropped.
     * Reordering the columns means checking this call again.
     */
    private fun mapShoppingTripDataSelecting(cartId: Int, cart: SkipCart, confetti: SkipConfetti, token: String, shopper: StartCartShopperSkip): ShoppingTripData
            = ShoppingTripData(cart, confetti, shopper, token)

    // The parameter after paymentLastFour keeps its default value
    private fun mapCartSelecting( actions: List<SkipCartAction>, coupons: List<SkipCoupon>, customerId: String, id: Int, itemCount: SkipGroupedItemCount,
          items: List<SkipCartItem>, orderAheadInfo: SkipOrderAheadInfo, paymentCardType: String, paymentLastFour: String,
          promotionDescriptions: Map<String, List<String>>, status: SkipCartStatus, storeId: Int, subtotal: String,
          tax: String, tenderedTimestamp: String, total: String, updatedAt: String, version: Int?,
          walletBalance: SkipWalletBalance
    ): SkipCart = SkipCart( actions, coupons, customerId, id, itemCount, items, orderAheadInfo, paymentCardType, paymentLastFour,
        promotionDescriptions = promotionDescriptions, status = status, storeId = storeId, subtotal = subtotal, tax = tax,
        tenderedTimestamp = tenderedTimestamp, total = total, updatedAt = updatedAt, version = version, walletBalance = walletBalance)

    /**
     * Maps one loyalty card row field for field, in the same order as the columns.
     */
    private fun mapLoyaltyCardsSelecting(customerId: String, id: Int, loyaltyImageUrl: String, loyaltyLevel: Int, loyaltyProgram: String, memberId: String, phoneNumber: String, retailerId: Int): LoyaltyCardSkip
            = LoyaltyCardSkip(customerId, id, loyaltyImageUrl, loyaltyLevel, loyaltyProgram, memberId, phoneNumber, retailerId)

    /**
     * storeId is read from the row but not used. Each row maps only to a mutable copy of its PLU
     * list.
     */
    private fun mapSkipPLUListSelecting(storeId: Int, pluList: List<PLUObjectSkip>): ArrayList<PLUObjectSkip>
            = ArrayList(pluList)

    /**
     * Maps one aisle lookup row, keeping the storeId it was stored under.
     */
    private fun mapSkipAisleLocationSelecting(aisle: String, item: String, storeId: Int): AisleLocationObjectSkip
            = AisleLocationObjectSkip(aisle, item, storeId)

    /**
     * The loyalty programs are copied into an ArrayList, as mapRetailerSelecting does with the
     * same columns.
     */
    private fun mapSkipRetailerSelecting(countryCode: String, currencyCode: String, id: Int, logoUrl: String,
                                         loyaltyEnrollment: Boolean, loyaltyPrograms: List<SkipLoyaltyProgram>, primaryColor: String,
                                         retailer: String, storefrontUrl: String, styleBackground: String, type: String,
                                         ziplineCardTitle: String, ziplineImageUrl: String): SkipRetailer
            = SkipRetailer(countryCode, currencyCode, id, logoUrl, loyaltyEnrollment, ArrayList(loyaltyPrograms), primaryColor, retailer, storefrontUrl, styleBackground, type, ziplineCardTitle, ziplineImageUrl)

    // Shopper Authentication
    private fun mapSkipAuthenticationSelecting(token: String, refreshToken: String, expiration: String, signInMethod: SkipSignInMethod): SkipAuthentication
            = SkipAuthentication(token, refreshToken, expiration, signInMethod)


    // Shopper
    private fun mapShopperSelecting(avatarUrl: String, birthday: String, cartId: Int?, customerId: String, email: String,
                                    firstName: String, lastName: String, phoneNumber: String, phoneOs: String,
                                    referralCode: String, referralCodeUsed: String, referralEligible: Boolean,
                                    signinMethods: List<SkipSignInMethod>, skipBalance: Double, tester: Boolean): SkipShopper
            = SkipShopper(avatarUrl, birthday, cartId, customerId, email, firstName, lastName, phoneNumber, phoneOs, referralCode,
                        referralCodeUsed, referralEligible, ArrayList(signinMethods), skipBalance, tester)

    // Retailer
    private fun mapRetailerSelecting(
        countryCode: String, currencyCode: String, id: Int, logoUrl: String, loyaltyEnrollment: Boolean,
        loyaltyPrograms: List<SkipLoyaltyProgram>, primaryColor: String, retailer: String, storefrontUrl: String,
        styleBackground: String, type: String, ziplineCardTitle: String, ziplineImageUrl: String)
            : SkipRetailer = SkipRetailer(
                countryCode, currencyCode, id, logoUrl, loyaltyEnrollment, ArrayList(loyaltyPrograms), primaryColor,
                retailer, storefrontUrl, styleBackground, type, ziplineCardTitle, ziplineImageUrl
            )

    // Store
    private fun mapStoreSelecting(
        address: String, allowedTokenIssuer: List<SkipAllowedTokenIssuer>, businessStoreId: String, checkoutMessage: String,
        checkpoint: Boolean, city: String, curbsideHours: SkipStoreHours, distance: Float?, driveThruHours: SkipStoreHours,
        id: Int, kitchenHours: SkipStoreHours, latitude: Float?, longitude: Float?, name: String, orderAheadHours: SkipStoreHours,
        orderTypes: List<SkipStoreOrderType>, phoneNumber: String, postalCode: String, priceOverride: SkipPriceOverride,
        retailer: String, retailerId: Int, status: SkipStoreStatus, storeHours: SkipStoreHours, storefrontPhotoUrl: String,
        timezone: String, ziplineMerchantId: Int?)
            : SkipStore = SkipStore(
        address, ArrayList(allowedTokenIssuer), businessStoreId, checkoutMessage, checkpoint, city, curbsideHours, distance,
        driveThruHours, id, kitchenHours, latitude, longitude, name, orderAheadHours, ArrayList(orderTypes), phoneNumber,
        postalCode, priceOverride, retailer, retailerId, status, storeHours, storefrontPhotoUrl, timezone, ziplineMerchantId
    )

    // DB Writing
    // Carts
    internal fun createCarts(carts: List<SkipCart>) { dbQuery.transaction(false) { carts.forEach { insertCart(it) } } }

    // Loyalty
    internal fun createLoyaltyPrograms(loyaltyCards: List<LoyaltyCardSkip>) { dbQuery.transaction(false) { loyaltyCards.forEach { insertLoyaltyCard(it) } } }

    // Favorites
    internal fun createFavorites(quickies: List<QuickySkip>) { dbQuery.transaction(false) { quickies.forEach { upsertFavorite(it) } } }
    /**
     * This opens no transaction of its own. When called from createFavorites it runs inside that
     * batch transaction, and when called directly each call commits on its own.
     */
    internal fun upsertFavorite(favorite: QuickySkip) { dbQuery.upsertFavorite(favorite.id, favorite.items, favorite.name, favorite.retailerId) }

    // Retailer
    internal fun upsertRetailers(retailers: List<SkipRetailer>) { dbQuery.transaction(false) { retailers.forEach { upsertRetailer(it) } } }

    // Store
    internal fun upsertStores(stores: List<SkipStore>) { dbQuery.transaction(false) { stores.forEach { upsertStore(it) } } }

    /**
     * Retailers and stores share one transaction, so a throw from any single upsert rolls back the
     * whole response instead of leaving it half written.
     */
    internal fun upsertStoresAndRetailers(
        storeResponse: SkipStoresResponse
    ) { dbQuery.transaction(false) {
        // Every retailer in the response is written before any store.
        storeResponse.retailers.forEach { upsertRetailer(it) }
        // Stores follow retailers within the same transaction.
        storeResponse.stores.forEach { upsertStore(it) }
    } }

    // PLU List
    internal fun upsertPLUListForStore(storeId: Int, pluList: List<PLUObjectSkip>) { dbQuery.transaction(false) { upsertPLUList(storeId, pluList) } }

    // Shopper
    internal fun createShopper(shopper: SkipShopper) { dbQuery.transaction(false) { insertShopper(shopper) } }

}
