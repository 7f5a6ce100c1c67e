package com.evvalor.skipshopper.SkipSDK.cache

import cache.OrderAheadVehicleEntityQueries
import cache.SkipSDKDatabaseQueries
import com.evvalor.skipshopper.cache.SkipSDKDatabase
import com.squareup.sqldelight.ColumnAdapter
import kotlinx.serialization.json.Json
import model.CategoryImageObject
import model.CategoryTobaccoObject
import model.FAQSkip
import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType
import model.PLUObjectSkip
import model.PaymentTokenSkip
import model.QuickyItemSkip
import model.ShoppingListItemSkip
import model.SkipAllowedTokenIssuer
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
import model.SkipSignInMethod
import model.SkipStore
import model.SkipStoreHours
import model.SkipStoreOrderType
import model.SkipStoreStatus
import model.SkipWalletBalance
import model.StartCartShopperSkip

/**
 * Holds the column adapters used to map stored values to and from their model
 * types, and the handles to the database and its generated queries.
 */
class SkipDatabase(
    private val json: Json,
    private val listOfSignInMethodsAdapter: ColumnAdapter<List<SkipSignInMethod>, String>,
    private val listOfAllowedTokenIssuerAdapter: ColumnAdapter<List<SkipAllowedTokenIssuer>, String>,
    private val storeHoursAdapter: ColumnAdapter<SkipStoreHours, String>,
    private val listOfSkipOrderTypesAdapter: ColumnAdapter<List<SkipStoreOrderType>, String>,
    private val storePriceOverrideAdapter: ColumnAdapter<SkipPriceOverride, String>,
    private val storeStatusAdapter: ColumnAdapter<SkipStoreStatus, String>,
    private val cartActionsAdapter: ColumnAdapter<List<SkipCartAction>, String>,
    private val cartCouponAdapter: ColumnAdapter<List<SkipCoupon>, String>,
    private val cartItemCountAdapter: ColumnAdapter<SkipGroupedItemCount, String>,
    private val cartItemsAdapter: ColumnAdapter<List<SkipCartItem>, String>,
    private val orderAheadInfoAdapter: ColumnAdapter<SkipOrderAheadInfo, String>,
    private val promotionDescriptionsAdapter: ColumnAdapter<Map<String,List<String>>, String>,
    private val cartStatusAdapter: ColumnAdapter<SkipCartStatus, String>,
    private val cartWalletBalanceAdapter: ColumnAdapter<SkipWalletBalance, String>,
    private val loyaltyProgramsAdapter: ColumnAdapter<List<SkipLoyaltyProgram>, String>,
    private val signInMethodsAdapter: ColumnAdapter<SkipSignInMethod, String>,
    private val shoppingListItemsAdapter: ColumnAdapter<List<ShoppingListItemSkip>, String>,
    private val pluListAdapter: ColumnAdapter<List<PLUObjectSkip>, String>,
    private val quickyItemsAdapter: ColumnAdapter<List<QuickyItemSkip>, String>,
    private val tobaccoOptionsAdapter: ColumnAdapter<List<CategoryTobaccoObject>, String>,
    private val categoryImagesAdapter: ColumnAdapter<List<CategoryImageObject>, String>,
    private val paymentTokensAdapter: ColumnAdapter<List<PaymentTokenSkip>, String>,
    private val storeAdapter: ColumnAdapter<SkipStore, String?>,
    private val retailerAdapter: ColumnAdapter<SkipRetailer, String?>,
    private val shopperAdapter : ColumnAdapter<StartCartShopperSkip, String?>,
    private val cartAdapter : ColumnAdapter<SkipCart, String?>,
    private val confettiAdapter : ColumnAdapter<SkipConfetti, String?>,
    private val faqSkipAdapter : ColumnAdapter<List<FAQSkip>, String?>,
    private val orderAheadVehicleTypeAdapter : ColumnAdapter<OrderAheadVehicleType, String?>,
    private val orderAheadVehicleColorAdapter : ColumnAdapter<OrderAheadVehicleColor, String?>,
    private val database: SkipSDKDatabase
) {
    // Read once when this object is built, so every call through this class reuses the same query
    // object tied to the database passed in; a different database needs a new SkipDatabase.
    private val dbQuery: SkipSDKDatabaseQueries = database.skipSDKDatabaseQueries

    // Order-ahead vehicle rows have their own generated query group, but it comes from the same
    // database as the main queries, so both handles work on one store.
    private val orderAheadVehicleQueries: OrderAheadVehicleEntityQueries = database.orderAheadVehicleEntityQueries
}
