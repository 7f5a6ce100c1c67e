/*
 * Keeps a local SQLDelight cache of stores, retailers, carts, the shopper and sign-in data,
 * payment methods, PLU and aisle lists, favorites, FAQs and order-ahead vehicles. Each column that
 * holds a model object or list is stored as JSON text by a ColumnAdapter, and all of these
 * adapters share one Json instance. The adapters are handed to the generated SkipSDKDatabase when
 * it is built. Reads run generated queries with private map functions that turn columns into
 * models; writes go through private insert and upsert helpers, many inside a transaction that
 * removes old rows first. The shopping trip row holds the active cart, and updateShoppingTripCart
 * replaces that cart only when shouldUpdateCart favors the incoming one.
 */
package com.evvalor.skipshopper.SkipSDK.cache

import cache.CategoryImagesEntity
import cache.FAQSkipEntity
import cache.OrderAheadVehicleEntity
import cache.OrderAheadVehicleEntityQueries
import cache.PaymentSkipEntity
import cache.QuickySkipEntity
import cache.SDKOnboardingEntity
import cache.ShoppingListSkipEntity
import cache.ShoppingTripDataEntity
import cache.SkipAuthenticationEntity
import cache.SkipCartEntity
import cache.SkipRetailerEntity
import cache.SkipSDKDatabaseQueries
import cache.SkipShopperEntity
import cache.SkipStoreEntity
import cache.StorePLUListEntity
import cache.TobaccoOptionsEntity
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.matchItemsWithNotes
import com.evvalor.skipshopper.cache.SkipSDKDatabase
import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlDriver
import kotlin.time.ExperimentalTime
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import model.AisleLocationObjectSkip
import model.CategoryImageObject
import model.CategoryTobaccoObject
import model.DeleteLoyaltyCardRequestBody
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
import model.SkipShopperTokenInfo
import model.SkipSignInMethod
import model.SkipStore
import model.SkipStoreHours
import model.SkipStoreOrderType
import model.SkipStoreStatus
import model.SkipStoresResponse
import model.SkipWalletBalance
import model.StartCartShopperSkip
import model.ZiplinePaymentMethodSkip

/**
 * Takes a SqlDriver that the caller creates; the class only passes it to SkipSDKDatabase and never
 * closes it. Besides the adapters and the two generated query objects it keeps no state of its
 * own, so every read goes to the database and every write goes straight to it.
 */
class SkipDatabase (driver: SqlDriver) {

    /**
     * ignoreUnknownKeys lets stored JSON that carries keys the model classes do not declare still
     * decode, rather than throw. Every adapter below reads and writes through this one instance,
     * so changing its settings changes how every JSON column is read and written, including rows
     * already on disk.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Holds the shopper's whole sign-in method list as one JSON array in a single text column, so
     * changing one method means rewriting the whole value.
     */
    private val listOfSignInMethodsAdapter = object : ColumnAdapter<List<SkipSignInMethod>, String> {
        override fun decode(databaseValue: String): List<SkipSignInMethod> {
            // Extra keys are skipped, but a required field that is missing from the stored text
            // still makes decodeFromString throw, so a row written under an older model shape can
            // fail on read.
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipSignInMethod>): String {
            // Under the default Json settings, properties that equal their declared default values
            // are left out of the text and are filled back in from those defaults on decode.
            return json.encodeToString(value)
        }
    }

    /**
     * Serves the store table's allowed token issuer column, written from store.allowedTokenIssuer
     * by upsertStore and read back by mapStoreSelecting.
     */
    private val listOfAllowedTokenIssuerAdapter = object :  ColumnAdapter<List<SkipAllowedTokenIssuer>, String> {
        override fun decode(databaseValue: String): List<SkipAllowedTokenIssuer> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipAllowedTokenIssuer>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * One instance serves the curbside, drive-thru, kitchen, order-ahead and store hours columns.
     * A change to how hours are stored therefore applies to all five at once.
     */
    private val storeHoursAdapter = object : ColumnAdapter<SkipStoreHours, String> {
        override fun decode(databaseValue: String): SkipStoreHours {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipStoreHours): String {
            return json.encodeToString(value)
        }
    }
    /**
     * Serves the store's order types column; mapStoreSelecting copies the decoded list into a new
     * ArrayList.
     */
    private val listOfSkipOrderTypesAdapter = object : ColumnAdapter<List<SkipStoreOrderType>, String> {
        override fun decode(databaseValue: String): List<SkipStoreOrderType> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipStoreOrderType>): String {
            return json.encodeToString(value)
        }
    }
    /**
     * The price override is one JSON object; mapStoreSelecting takes a non-null SkipPriceOverride,
     * so this column is read as required for every store row.
     */
    private val storePriceOverrideAdapter = object : ColumnAdapter<SkipPriceOverride, String> {
        override fun decode(databaseValue: String): SkipPriceOverride {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipPriceOverride): String {
            return json.encodeToString(value)
        }
    }

    /**
     * The store status is stored as JSON text through the shared Json instance, so it can only be
     * read back with the same serializer settings.
     */
    private val storeStatusAdapter = object : ColumnAdapter<SkipStoreStatus, String> {
        override fun decode(databaseValue: String): SkipStoreStatus {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipStoreStatus): String {
            return json.encodeToString(value)
        }
    }


    /**
     * Holds the cart's whole action list as one JSON array.
     */
    private val cartActionsAdapter = object : ColumnAdapter<List<SkipCartAction>, String> {
        override fun decode(databaseValue: String): List<SkipCartAction> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipCartAction>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds every coupon on a cart as one JSON array.
     */
    private val cartCouponAdapter = object : ColumnAdapter<List<SkipCoupon>, String> {
        override fun decode(databaseValue: String): List<SkipCoupon> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipCoupon>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * The grouped item count is a single JSON object, not a list.
     */
    private val cartItemCountAdapter = object : ColumnAdapter<SkipGroupedItemCount, String> {
        override fun decode(databaseValue: String): SkipGroupedItemCount {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipGroupedItemCount): String {
            return json.encodeToString(value)
        }
    }

    /**
     * A cart's full item list is one JSON value, so each cart write serializes every item again
     * and the column grows with the cart.
     */
    private val cartItemsAdapter = object : ColumnAdapter<List<SkipCartItem>, String> {
        override fun decode(databaseValue: String): List<SkipCartItem> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipCartItem>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * The order-ahead info is optional on a cart; mapCartSelecting receives it as nullable.
     */
    private val orderAheadInfoAdapter = object : ColumnAdapter<SkipOrderAheadInfo, String> {
        override fun decode(databaseValue: String): SkipOrderAheadInfo {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipOrderAheadInfo): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Used for the cart promotion descriptions column. Keys become JSON object keys, so mapOf("a" to listOf("b",
     * "c")) is stored as {"a":["b","c"]}, and an empty map as {}.
     */
    private val promotionDescriptionsAdapter = object : ColumnAdapter<Map<String, List<String>>, String> {
        override fun decode(databaseValue: String): Map<String, List<String>> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: Map<String, List<String>>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Besides decoding rows, this adapter encodes the TENDERED value that the tendered-cart
     * queries compare against stored text. Changing how the status is encoded would leave existing
     * rows unmatched by those queries.
     */
    private val cartStatusAdapter = object : ColumnAdapter<SkipCartStatus, String> {
        override fun decode(databaseValue: String): SkipCartStatus {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipCartStatus): String {
            return json.encodeToString(value)
        }
    }

    /**
     * The wallet balance is optional on a cart and is stored as one JSON object.
     */
    private val cartWalletBalanceAdapter = object : ColumnAdapter<SkipWalletBalance, String> {
        override fun decode(databaseValue: String): SkipWalletBalance {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipWalletBalance): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds a retailer's loyalty programs as one JSON array; both retailer mappers copy the
     * decoded list into an ArrayList.
     */
    private val loyaltyProgramsAdapter = object : ColumnAdapter<List<SkipLoyaltyProgram>, String> {
        override fun decode(databaseValue: String): List<SkipLoyaltyProgram> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipLoyaltyProgram>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds one SkipSignInMethod, for the authentication row; the shopper's list of methods uses
     * listOfSignInMethodsAdapter instead.
     */
    private val signInMethodsAdapter = object : ColumnAdapter<SkipSignInMethod, String> {
        override fun decode(databaseValue: String): SkipSignInMethod {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: SkipSignInMethod): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds all items of one shopping list as a single JSON array.
     */
    private val shoppingListItemsAdapter = object : ColumnAdapter<List<ShoppingListItemSkip>, String> {
        override fun decode(databaseValue: String): List<ShoppingListItemSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<ShoppingListItemSkip>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * A store's entire PLU list is one JSON array, so each getPLUItemForItemCode lookup decodes
     * the whole list.
     */
    private val pluListAdapter = object : ColumnAdapter<List<PLUObjectSkip>, String> {
        override fun decode(databaseValue: String): List<PLUObjectSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<PLUObjectSkip>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the items of one favorite as a JSON array.
     */
    private val quickyItemsAdapter = object : ColumnAdapter<List<QuickyItemSkip>, String> {
        override fun decode(databaseValue: String): List<QuickyItemSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<QuickyItemSkip>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * The tobacco options are stored as one JSON list, in the single row that
     * createTobaccoOptionsList writes.
     */
    private val tobaccoOptionsAdapter = object : ColumnAdapter<List<CategoryTobaccoObject>, String> {
        override fun decode(databaseValue: String): List<CategoryTobaccoObject> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<CategoryTobaccoObject>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds a retailer's category images as one JSON list, one row per retailer.
     */
    private val categoryImagesAdapter = object : ColumnAdapter<List<CategoryImageObject>, String> {
        override fun decode(databaseValue: String): List<CategoryImageObject> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<CategoryImageObject>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the token list of one payment method.
     */
    private val paymentTokensAdapter = object : ColumnAdapter<List<PaymentTokenSkip>, String> {
        override fun decode(databaseValue: String): List<PaymentTokenSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<PaymentTokenSkip>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Used only by the onboarding row, which nests a whole SkipStore as JSON; writing a store row
     * with upsertStore does not change this copy.
     */
    private val storeAdapter = object : ColumnAdapter<SkipStore, String> {
        override fun decode(databaseValue: String): SkipStore {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipStore): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Used only by the onboarding row, which nests the whole retailer as JSON apart from the
     * retailer table.
     */
    private val retailerAdapter = object : ColumnAdapter<SkipRetailer, String> {
        override fun decode(databaseValue: String): SkipRetailer {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipRetailer): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the shopper part of the shopping trip row.
     */
    private val shopperAdapter = object : ColumnAdapter<StartCartShopperSkip, String> {
        override fun decode(databaseValue: String): StartCartShopperSkip {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: StartCartShopperSkip): String {
            return json.encodeToString(value)
        }
    }

    /**
     * The active cart in the shopping trip row is stored whole as JSON here, apart from the cart
     * table that insertCart writes.
     */
    private val cartAdapter = object : ColumnAdapter<SkipCart, String> {
        override fun decode(databaseValue: String): SkipCart {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipCart): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the optional confetti of the shopping trip row.
     */
    private val confettiAdapter = object : ColumnAdapter<SkipConfetti, String> {
        override fun decode(databaseValue: String): SkipConfetti {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipConfetti): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the FAQ list of one category.
     */
    private val faqSkipAdapter = object : ColumnAdapter<List<FAQSkip>, String> {
        override fun decode(databaseValue: String): List<FAQSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<FAQSkip>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the vehicle type column of the order-ahead vehicle rows.
     */
    private val orderAheadVehicleTypeAdapter = object : ColumnAdapter<OrderAheadVehicleType, String> {
        override fun decode(databaseValue: String): OrderAheadVehicleType {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: OrderAheadVehicleType): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds the vehicle color column; mapOrderAheadVehicleSelecting receives it already decoded.
     */
    private val orderAheadVehicleColorAdapter = object : ColumnAdapter<OrderAheadVehicleColor, String> {
        override fun decode(databaseValue: String): OrderAheadVehicleColor {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: OrderAheadVehicleColor): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Kotlin runs property initializers in declaration order, so this must stay below every
     * adapter it receives. Declared earlier, it would be built with adapters that are still null.
     * The named arguments must match the adapter parameters generated from the schema's column
     * names, such as priceOverrideAdapter. Renaming a column in the schema renames the
     * parameter here.
     */
    private val database: SkipSDKDatabase = SkipSDKDatabase(
        driver = driver,
        SkipShopperEntityAdapter = SkipShopperEntity.Adapter(
            signinMethodsAdapter = listOfSignInMethodsAdapter
        ),
        SkipStoreEntityAdapter = SkipStoreEntity.Adapter(
            allowedTokenIssuerAdapter = listOfAllowedTokenIssuerAdapter,
            curbsideHoursAdapter = storeHoursAdapter,
            driveThruHoursAdapter = storeHoursAdapter,
            kitchenHoursAdapter = storeHoursAdapter,
            orderAheadHoursAdapter = storeHoursAdapter,
            orderTypesAdapter = listOfSkipOrderTypesAdapter,
            priceOverrideAdapter = storePriceOverrideAdapter,
            statusAdapter = storeStatusAdapter,
            storeHoursAdapter = storeHoursAdapter
        ),
        SkipCartEntityAdapter = SkipCartEntity.Adapter(
            actionsAdapter = cartActionsAdapter,
            couponsAdapter = cartCouponAdapter,
            item_countAdapter = cartItemCountAdapter,
            itemsAdapter = cartItemsAdapter,
            order_ahead_infoAdapter = orderAheadInfoAdapter,
            promotion_descriptionsAdapter = promotionDescriptionsAdapter,
            statusAdapter = cartStatusAdapter,
            wallet_balanceAdapter = cartWalletBalanceAdapter
        ),
        SkipRetailerEntityAdapter = SkipRetailerEntity.Adapter(
            loyaltyProgramsAdapter = loyaltyProgramsAdapter,
        ),
        SkipAuthenticationEntityAdapter = SkipAuthenticationEntity.Adapter(
            signInMethodAdapter = signInMethodsAdapter
        ),
        ShoppingListSkipEntityAdapter = ShoppingListSkipEntity.Adapter(
            itemsAdapter = shoppingListItemsAdapter
        ),
        StorePLUListEntityAdapter = StorePLUListEntity.Adapter(
            itemsAdapter = pluListAdapter
        ),
        QuickySkipEntityAdapter = QuickySkipEntity.Adapter(
            itemsAdapter = quickyItemsAdapter
        ),
        TobaccoOptionsEntityAdapter = TobaccoOptionsEntity.Adapter(
            tobaccoOptionsAdapter = tobaccoOptionsAdapter
        ),
        CategoryImagesEntityAdapter = CategoryImagesEntity.Adapter(
            categoryImagesAdapter = categoryImagesAdapter
        ),
        PaymentSkipEntityAdapter = PaymentSkipEntity.Adapter(
            tokensAdapter = paymentTokensAdapter
        ),
        SDKOnboardingEntityAdapter = SDKOnboardingEntity.Adapter(
            storeAdapter = storeAdapter,
            retailerAdapter = retailerAdapter
        ),
        ShoppingTripDataEntityAdapter = ShoppingTripDataEntity.Adapter(
            cartAdapter = cartAdapter,
            confettiAdapter = confettiAdapter,
            shopperAdapter = shopperAdapter
        ),
        FAQSkipEntityAdapter = FAQSkipEntity.Adapter(
            faqsAdapter = faqSkipAdapter
        ),
        OrderAheadVehicleEntityAdapter = OrderAheadVehicleEntity.Adapter(
            typeAdapter = orderAheadVehicleTypeAdapter,
            colorAdapter = orderAheadVehicleColorAdapter
        )
    )

    /**
     * Most reads and writes go through these generated queries. clearDatabase calls a vehicle
     * query inside a transaction opened here, which relies on both query objects sharing the same
     * driver.
     */
    private val dbQuery: SkipSDKDatabaseQueries = database.skipSDKDatabaseQueries

    /**
     * Vehicle rows are read and written through this separate generated query object rather than
     * dbQuery.
     */
    private val orderAheadVehicleQueries : OrderAheadVehicleEntityQueries = database.orderAheadVehicleEntityQueries

    /**
     * Empties the cached tables in one transaction, so if any removal throws, all of them roll
     * back, and query listeners are notified only once it commits. The store PLU list and FAQ
     * tables are not among those removed here, so their rows stay after a clear.
     */
    internal fun clearDatabase() {
        dbQuery.transaction {
            dbQuery.removeAllSkipStores()
            dbQuery.removeSkipShopper()
            dbQuery.removeAllSkipRetailers()
            dbQuery.removeAllSkipCarts()
            dbQuery.removeSkipAuthentication()
            dbQuery.removeAllShoppingLists()
            dbQuery.removeAllQuickies()
            dbQuery.removeTobaccoOptionsList()
            dbQuery.removeAllCategoryImages()
            dbQuery.removeAllPaymentMethods()
            dbQuery.removeAllZiplinePaymentMethods()
            dbQuery.removeAllAisleLocations()
            dbQuery.removeAllSkipCarts()
            dbQuery.removeAllLoyaltyCards()

            dbQuery.removeShoppingTripData()
            dbQuery.removeSDKOnbaoardingData()
            orderAheadVehicleQueries.removeAllOrderAheadVehicleEntity()
        }
    }

    /**
     * Returns the query without running it, so a caller can listen to it or run it again later;
     * getAllOrderAheadVehicles runs the same query once.
     */
    internal fun getOrderAheadVehiclesQuery(): Query<OrderAheadVehicle> {
        return orderAheadVehicleQueries.selectAllOrderAheadVehicleEntity(::mapOrderAheadVehicleSelecting)
    }

    internal fun getAllOrderAheadVehicles(): List<OrderAheadVehicle> {
        return orderAheadVehicleQueries.selectAllOrderAheadVehicleEntity(::mapOrderAheadVehicleSelecting).executeAsList()
    }

    /**
     * Passes a null id so SQLite assigns the row id; only type, color and makeAndModel are taken
     * from the vehicle, and its own id is not used.
     */
    internal fun insertOrderAheadVehicle(vehicle: OrderAheadVehicle) {
        orderAheadVehicleQueries.insertOrderAheadVehicleEntity(
            id = null,
            type = vehicle.type,
            color = vehicle.color,
            makeAndModel = vehicle.makeAndModel,
        )
    }

    /**
     * Each row gives one category with its FAQ list and image URL; an empty table gives an empty
     * list.
     */
    internal fun getAllFaqs(): List<FAQWithCategory> {
        return dbQuery.selectAllFAQs(::mapFAQSkipSelecting).executeAsList()
    }

    /**
     * Returns the unexecuted query for callers that observe onboarding changes.
     */
    internal fun getSDKOnboardingDataQuery(): Query<SDKOnboardingData> {
        return dbQuery.selectSDKOnboardingData(::mapSDKOnboardingDataSelecting)
    }

    /**
     * executeAsOneOrNull returns null when no row exists and throws when there is more than one;
     * the private upsertSDKOnboardingData removes the old row before it inserts to keep the count
     * at one.
     */
    internal fun getSDKOnboardingData(): SDKOnboardingData? {
        return dbQuery.selectSDKOnboardingData(::mapSDKOnboardingDataSelecting).executeAsOneOrNull()
    }

    /**
     * A new Query object is built on each access, so a listener added to one instance is not
     * attached to the next.
     */
    internal val shoppingTripDataQuery: Query<ShoppingTripData>
        get() = dbQuery.selectShoppingTripData(::mapShoppingTripDataSelecting)

    /**
     * Null when no trip row is stored.
     */
    internal fun getShoppingTripData(): ShoppingTripData? {
        return dbQuery.selectShoppingTripData(::mapShoppingTripDataSelecting).executeAsOneOrNull()
    }

    /**
     * A null store is stored as null, while the retailer is required. The private overload removes
     * the old row before inserting.
     */
    internal fun upsertSDKOnboardingData(store: SkipStore?, retailer: SkipRetailer) {
        upsertSDKOnboardingData(SDKOnboardingData(store, retailer))
    }

    /**
     * All categories are written in one transaction by updateFAQWithCategory.
     */
    internal fun upsertFaqs(faqs: List<FAQWithCategory>) {
        updateFAQWithCategory(faqs)
    }

    /**
     * Removes the stored trip row first, because the row is keyed by cart id and the new cart may
     * carry another id. The overload called next writes without removing. The response is rebuilt
     * from its own cart, confetti, shopper and token.
     */
    internal fun upsertShoppingTripData(startCartResponse: ShoppingTripData) {
        dbQuery.removeShoppingTripData()
        with(startCartResponse) {
            upsertShoppingTripDataEntity(shoppingTripData = ShoppingTripData(cart, confetti, shopper, token))
        }
    }

    /**
     * Swaps only the cart and keeps the stored confetti, token and shopper. With no trip row at
     * all, the new cart is written with those three set to null. matchItemsWithNotes is given the
     * incoming cart right before each write.
     */
    internal fun updateShoppingTripCart(cart: SkipCart) {
        val shoppingTripData = getShoppingTripData()
        val currentCart = shoppingTripData?.cart
        // A stored cart is only replaced when shouldUpdateCart allows it
        if (currentCart != null) {
            // Example: a stored cart with id 15 and version 3, and an incoming cart with the same
            // updatedAt. Version 2 is dropped, while version 3 or 4 is written.
            if (shouldUpdateCart(currentCart, cart)) {
                matchItemsWithNotes(cart)
                upsertShoppingTripDataEntity(
                    cart = cart,
                    confetti = shoppingTripData?.confetti,
                    token = shoppingTripData?.token,
                    shopper = shoppingTripData?.shopper,
                )
            }
        } else {
            // With no stored cart there is nothing to compare against, so the incoming cart is
            // always written.
            matchItemsWithNotes(cart)
            upsertShoppingTripDataEntity(
                cart = cart,
                confetti = shoppingTripData?.confetti,
                token = shoppingTripData?.token,
                shopper = shoppingTripData?.shopper,
            )
        }
    }

    /**
     * Reads from the cart table that createCarts fills, not from the shopping trip row; TENDERED
     * is encoded by cartStatusAdapter before the comparison.
     */
    internal fun getAllTenderedCarts(): List<SkipCart> = 
        dbQuery.selectCartsByStatus(SkipCartStatus.TENDERED, ::mapCartSelecting).executeAsList()

    /**
     * Same as getAllTenderedCarts, but only for rows whose store id equals storeId.
     */
    internal fun getTenderedCartsForStore(storeId: Int): List<SkipCart> = 
        dbQuery.selectCartsByStatusForStore(SkipCartStatus.TENDERED, storeId, ::mapCartSelecting).executeAsList()

    /**
     * Purpose: read the tendered [SkipCart] entities from [SkipDatabase]
     *
     * @return The [SkipCart] entities with status TENDERED for the store ids provided
     */
    internal fun getTenderedCartsForStores(storeIds: List<Int?>): List<SkipCart> =
        dbQuery.selectCartsByStatusForStores(SkipCartStatus.TENDERED, storeIds.filterNotNull(), ::mapCartSelecting).executeAsList()

    /**
     * Purpose: read the set of [LoyaltyCardSkip] entities from [SkipDatabase]
     * @return All [LoyaltyCardSkip] entities
     */
    internal fun getAllLoyaltyCards(): List<LoyaltyCardSkip> =
        dbQuery.selectAllLoyaltyCards(::mapLoyaltyCardsSelecting).executeAsList()

    /**
     * Purpose: read the set of [AisleLocationObjectSkip] entities from [SkipDatabase]
     * @param storeId  The id used to select the entities
     * @return  The list of [AisleLocationObjectSkip] entities for the id provided or an empty List
     */
    internal fun getAisleLocationsForStore(storeId: Int): List<AisleLocationObjectSkip> =
        dbQuery.selectAisleLocationByStoreId(storeId, ::mapSkipAisleLocationSelecting).executeAsList()

    /**
     * Purpose: read the [PLUObjectSkip] entities from [SkipDatabase]
     * @param storeId  The id used to select the entity
     * @return  The list of [PLUObjectSkip] entities for the id provided or null
     */
    internal fun getPLUListForStore(storeId: Int): ArrayList<PLUObjectSkip>? =
        dbQuery.selectPLUListByStoreId(storeId, ::mapSkipPLUListSelecting).executeAsOneOrNull()

    /**
     * Purpose: Get the [CategoryImageObject] list stored for the retailer
     */
    internal fun getCategoryImagesForRetailer(retailerId: String): List<CategoryImageObject>? =
        dbQuery.selectCategoryImagesByRetailerId(retailerId, ::mapSelectingCategoryImages).executeAsOneOrNull()

    /**
     * @return The [SkipRetailer] with the id provided, or null
     */
    internal fun getRetailerById(id: Int): SkipRetailer? =
        dbQuery.selectRetailerById(id, ::mapSkipRetailerSelecting).executeAsOneOrNull()

    /**
     * Purpose: Get the PLUCode for an item from the database.
     * Falls back to matching the UPC (the part of the item code before "-") when no complete item code matches.
     * @param storeId  The id used to select the entity
     * @param itemCode The code to be matched to a PLUObject
     *
     * @return [PLUObjectSkip] or null
     */
    internal fun getPLUItemForItemCode(storeId: Int, itemCode: String): PLUObjectSkip? {
        // Example: for itemCode "4011-2", the first step looks for completeItemCode "4011-2" in
        // the store's list; with no match, the fallback compares upc with "4011". With no "-" in
        // the code, substringBefore returns the whole code, so the fallback compares upc with the
        // full code. With no stored list for the store, both steps give null. When the first step
        // misses, the list is read and decoded twice.
        return getPLUListForStore(storeId)?.firstOrNull { it.completeItemCode == itemCode }
            ?: getFallbackPLUItemForItemCode(storeId, itemCode.substringBefore("-"))
    }

    // Finds the first PLU item of the store whose UPC matches
    private fun getFallbackPLUItemForItemCode(storeId: Int, upc: String?): PLUObjectSkip? {
        // Loads the store's PLU list again rather than reusing the one read by
        // getPLUItemForItemCode.
        return getPLUListForStore(storeId)?.firstOrNull { it.upc == upc }
    }

    /**
     * A new shopper query is built on each access, for callers that observe the shopper.
     */
    internal val skipShopperQuery: Query<SkipShopper> get() = dbQuery.selectShopper(::mapShopperSelecting)
    /**
     * Null when no shopper is stored. createShopper removes the old row before inserting, so one
     * row is expected.
     */
    internal fun getSkipShopper(): SkipShopper? = dbQuery.selectShopper(::mapShopperSelecting).executeAsOneOrNull()

    /**
     * A new authentication query is built on each access.
     */
    internal val skipAuthenticationQuery: Query<SkipAuthentication> get() = dbQuery.selectAuthentication(::mapSkipAuthenticationSelecting)
    /**
     * Null when signed out or never signed in. createSkipAuthentication keeps at most one row by
     * removing before inserting.
     */
    internal fun getSkipAuthentication(): SkipAuthentication? = dbQuery.selectAuthentication(::mapSkipAuthenticationSelecting).executeAsOneOrNull()

    /**
     * Every cached store row, in the order the generated query returns.
     */
    internal fun getAllStores(): List<SkipStore> {
        return dbQuery.selectAllSkipStores(::mapStoreSelecting).executeAsList()
    }

    // Property forms read by SkipSDK; JvmName keeps them apart from the functions on the JVM.
    internal val allStores: List<SkipStore> @JvmName("allStoresList") get() = getAllStores()
    internal val allRetailers: List<SkipRetailer> @JvmName("allRetailersList") get() = getAllRetailers()

    /**
     * Null when no cached store has this id.
     */
    internal fun getStore(storeId: Int): SkipStore? {
        return dbQuery.selectStoreById(storeId, ::mapStoreSelecting).executeAsOneOrNull()
    }

    /**
     * Stores whose retailerId column equals retailerId; an unknown retailer gives an empty list.
     */
    internal fun getStoresForRetailer(retailerId: Int): List<SkipStore> {
        return dbQuery.selectStoreByRetailerId(retailerId, ::mapStoreSelecting).executeAsList()
    }

    /**
     * An empty id list means no filter and returns every store, so getStores(emptyList()) equals
     * getAllStores(). Ids that have no row add nothing to the result.
     */
    internal fun getStores(storeIds: List<Int>): List<SkipStore> {
        if (storeIds.isEmpty()) return getAllStores()
        return dbQuery.selectStoreByIds(storeIds, ::mapStoreSelecting).executeAsList()
    }

    /**
     * Same rule as getStores: an empty id list returns every retailer rather than none.
     */
    internal fun getRetailers(retailerIds: List<Int>): List<SkipRetailer> {
        if (retailerIds.isEmpty()) return getAllRetailers()
        return dbQuery.selectRetailerByIds(retailerIds, ::mapRetailerSelecting).executeAsList()
    }

    internal fun getAllRetailers(): List<SkipRetailer> {
        return dbQuery.selectAllSkipRetailers(::mapRetailerSelecting).executeAsList()
    }

    internal fun getAllShoppingLists(): List<ShoppingListSkip> {
        return dbQuery.selectAllShoppingLists(::mapShoppingListSelecting).executeAsList()
    }

    /**
     * Every stored favorite, across all retailers.
     */
    internal fun getAllFavorites(): List<QuickySkip> {
        return dbQuery.selectAllQuickies(::mapFavoritesSelecting).executeAsList()
    }

    // Favorites
    internal fun getFavoritesByRetailerIds(retailerIds: List<Int>): List<QuickySkip> {
        // Unlike getStores and getRetailers, an empty id list is passed to the query as is and is
        // not treated as "all".
        return dbQuery.selectQuickyByRetailerIds(retailerIds, ::mapFavoritesSelecting).executeAsList()
    }

    /**
     * selectTobaccoOptions is called without a mapper, so the single column's value, decoded by
     * tobaccoOptionsAdapter, is returned directly.
     */
    internal fun getTobaccoOptionsList(): List<CategoryTobaccoObject>? {
        // Returns null when no row is stored. More than one row makes executeAsOneOrNull throw
        // rather than pick one.
        return dbQuery.selectTobaccoOptions().executeAsOneOrNull()
    }

    // Payment Methods
    internal fun getAllPaymentMethods(): List<PaymentMethodSkip> {
        // Every stored card-type payment method; Zipline methods are kept in their own table.
        return dbQuery.selectAllPaymentMethods(::mapPaymentMethodSelecting).executeAsList()
    }

    internal fun getAllPreferredPaymentMethods(): List<PaymentMethodSkip> {
        // Filters on preferred = true. createPaymentMethods and updatePaymentMethod clear the flag
        // on every stored row before writing a preferred method, so the result holds the methods
        // written as preferred since the last such reset.
        return dbQuery.selectPreferredPaymentMethods(true,::mapPaymentMethodSelecting).executeAsList()
    }

    internal fun getAllZiplinePaymentMethods(): List<ZiplinePaymentMethodSkip> {
        // Reads the separate Zipline payment table that createZiplinePaymentMethods replaces as a
        // whole.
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

    /**
     * The generated select calls each mapper with columns by position, so a mapper's parameter
     * order must match the column order of its query, not the model's field order.
     */
    private fun mapZiplinePaymentMethodSelecting(description: String, email: String, id: Int, retailerId: Int): ZiplinePaymentMethodSkip
            = ZiplinePaymentMethodSkip(description,email,id,retailerId)

    /**
     * Copies the decoded items into a new ArrayList before building the QuickySkip.
     */
    private fun mapFavoritesSelecting(id: Int, items: List<QuickyItemSkip>, name: String, retailerId: Int): QuickySkip
            = QuickySkip(id, ArrayList(items), name, retailerId)

    /**
     * Copies the decoded items into a new ArrayList, as mapFavoritesSelecting does.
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
    private fun mapSDKOnboardingDataSelecting(store: SkipStore?, retailer: SkipRetailer): SDKOnboardingData
            = SDKOnboardingData(store, retailer)

    /**
     * The cartId column is read but not passed on; the model keeps the cart's own id. The column
     * order puts token before shopper, while ShoppingTripData takes shopper before token, so the
     * arguments are swapped here on purpose.
     */
    private fun mapShoppingTripDataSelecting(cartId: Int, cart: SkipCart, confetti: SkipConfetti?, token: String?, shopper: StartCartShopperSkip?): ShoppingTripData
            = ShoppingTripData(cart, confetti, shopper, token)

    // The parameter after paymentLastFour keeps its default value
    private fun mapCartSelecting( actions: List<SkipCartAction>, coupons: List<SkipCoupon>, customerId: String?, id: Int, itemCount: SkipGroupedItemCount,
          items: List<SkipCartItem>, orderAheadInfo: SkipOrderAheadInfo?, paymentCardType: String?, paymentLastFour: String?,
          promotionDescriptions: Map<String, List<String>>?, status: SkipCartStatus, storeId: Int, subtotal: String,
          tax: String, tenderedTimestamp: String?, total: String, updatedAt: String, version: Int?,
          walletBalance: SkipWalletBalance?
    ): SkipCart = SkipCart( actions, coupons, customerId, id, itemCount, items, orderAheadInfo, paymentCardType, paymentLastFour,
        promotionDescriptions = promotionDescriptions, status = status, storeId = storeId, subtotal = subtotal, tax = tax,
        tenderedTimestamp = tenderedTimestamp, total = total, updatedAt = updatedAt, version = version, walletBalance = walletBalance)

    /**
     * Passes each column straight through to LoyaltyCardSkip in the same order.
     */
    private fun mapLoyaltyCardsSelecting(customerId: String, id: Int, loyaltyImageUrl: String?, loyaltyLevel: Int, loyaltyProgram: String, memberId: String?, phoneNumber: String, retailerId: Int): LoyaltyCardSkip
            = LoyaltyCardSkip(customerId, id, loyaltyImageUrl, loyaltyLevel, loyaltyProgram, memberId, phoneNumber, retailerId)

    /**
     * storeId is dropped, and the result is a fresh ArrayList, which getPLUListForStore returns to
     * its callers.
     */
    private fun mapSkipPLUListSelecting(storeId: Int, pluList: List<PLUObjectSkip>): ArrayList<PLUObjectSkip>
            = ArrayList(pluList)

    /**
     * Builds one aisle location per row, carrying its store id.
     */
    private fun mapSkipAisleLocationSelecting(aisle: String, item: String, storeId: Int): AisleLocationObjectSkip
            = AisleLocationObjectSkip(aisle, item, storeId)

    /**
     * Used by getRetailerById; it builds the same SkipRetailer as mapRetailerSelecting, including
     * the ArrayList copy of loyaltyPrograms.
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
    private fun mapShopperSelecting(avatarUrl: String?, birthday: String?, cartId: Int?, customerId: String, email: String,
                                    firstName: String?, lastName: String?, phoneNumber: String?, phoneOs: String?,
                                    referralCode: String, referralCodeUsed: String?, referralEligible: Boolean,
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
        address: String, allowedTokenIssuer: List<SkipAllowedTokenIssuer>, businessStoreId: String?, checkoutMessage: String?,
        checkpoint: Boolean, city: String, curbsideHours: SkipStoreHours?, distance: Float?, driveThruHours: SkipStoreHours?,
        id: Int, kitchenHours: SkipStoreHours?, latitude: Float?, longitude: Float?, name: String?, orderAheadHours: SkipStoreHours?,
        orderTypes: List<SkipStoreOrderType>, phoneNumber: String?, postalCode: String?, priceOverride: SkipPriceOverride,
        retailer: String, retailerId: Int, status: SkipStoreStatus, storeHours: SkipStoreHours?, storefrontPhotoUrl: String?,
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
     * Writes one favorite keyed by its id. createFavorites calls this once per favorite inside one
     * transaction, while a direct call runs on its own.
     */
    internal fun upsertFavorite(favorite: QuickySkip) { dbQuery.upsertFavorite(favorite.id, favorite.items, favorite.name, favorite.retailerId) }

    // Retailer
    internal fun upsertRetailers(retailers: List<SkipRetailer>) { dbQuery.transaction(false) { retailers.forEach { upsertRetailer(it) } } }

    // Store
    internal fun upsertStores(stores: List<SkipStore>) { dbQuery.transaction(false) { stores.forEach { upsertStore(it) } } }

    /**
     * Retailers and stores from one response are written in one transaction, so a failing store
     * write also rolls back the retailers.
     */
    internal fun upsertStoresAndRetailers(
        storeResponse: SkipStoresResponse
    ) { dbQuery.transaction(false) {
        // Retailers are written before stores.
        storeResponse.retailers.forEach { upsertRetailer(it) }
        // Each store goes through upsertStore, which maps its retailerName to the retailer column.
        storeResponse.stores.forEach { upsertStore(it) }
    } }

    // PLU List
    internal fun upsertPLUListForStore(storeId: Int, pluList: List<PLUObjectSkip>) { dbQuery.transaction(false) { upsertPLUList(storeId, pluList) } }

    // Shopper
    internal fun createShopper(shopper: SkipShopper) { dbQuery.transaction(false) { dbQuery.removeSkipShopper(); insertShopper(shopper) } }

    // Write, update and delete operations on the local cache, plus the helpers that insert
    // single records and compare carts.
    internal fun createSkipAuthentication(
        auth: SkipShopperTokenInfo,
        refreshToken: String,
        signInMethod: SkipSignInMethod
    ) {
        // Only the token and expiration are taken from auth; the refresh token and sign-in method
        // come from the other arguments.
        val authentication = SkipAuthentication(
            token = auth.token,
            refreshToken = refreshToken,
            expiration = auth.expiration,
            signInMethod = signInMethod
        )

        // Removing and inserting in one transaction keeps at most one authentication row. If the
        // insert throws, the old row comes back.
        dbQuery.transaction {
            dbQuery.removeSkipAuthentication()
            insertAuthentication(authentication)
        }
    }

    internal fun createTobaccoOptionsList(options: List<CategoryTobaccoObject>) {
        // Replaces the single tobacco row in one transaction, so readers never find it missing
        // between the removal and the insert.
        dbQuery.transaction {
            dbQuery.removeTobaccoOptionsList()
            insertTobaccoOptionsList(options)
        }
    }

    internal fun createCategoryImagesForRetailer(retailer: String, images: List<CategoryImageObject>) {
        // Only this retailer's image row is replaced; rows for other retailers stay.
        dbQuery.transaction {
            dbQuery.removeCategoryImagesForRetailer(retailer)
            insertCategoryImagesListForRetailer(retailer, images)
        }
    }

    /**
     * Removes the shopper row on its own, outside any transaction.
     */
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
     * The retailer id and loyalty program from the request body are passed as the keys of the
     * removal.
     */
    internal fun deleteLoyaltyProgram(deleteLoyaltyCardRequestBody: DeleteLoyaltyCardRequestBody) {
        dbQuery.removeLoyaltyCard(deleteLoyaltyCardRequestBody.retailerId, deleteLoyaltyCardRequestBody.loyaltyProgram)
    }

    internal fun deletePaymentMethod(paymentMethod: PaymentMethodSkip) {
        // With a null id, nothing is removed.
        paymentMethod.id?.let {
            dbQuery.removePaymentMethod(it)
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

    internal fun createPaymentMethods(paymentMethods: List<PaymentMethodSkip>) {
        // Example: a list with one preferred card first sets preferred to false on every stored
        // row, then inserts the list, so that card is the only stored preferred one unless the
        // list itself has more. A list with no preferred card leaves the existing flags alone.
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

    internal fun updatePaymentMethod(paymentMethod: PaymentMethodSkip) {
        // Same rule as createPaymentMethods: a preferred method first clears the flag on all
        // stored methods. It is then written through insertPaymentMethod.
        if (paymentMethod.preferred) {
            dbQuery.updatePreferredOnAllPaymentMethodsToFalse()
        }
        dbQuery.transaction {
            insertPaymentMethod(paymentMethod)
        }
    }

    /**
     * Replaces the whole set in one transaction: the old rows are removed, then each new one is
     * inserted. An empty list leaves the table empty.
     */
    internal fun createZiplinePaymentMethods(ziplinePaymentMethods: List<ZiplinePaymentMethodSkip>) {
        dbQuery.transaction {
            removeAllZiplinePaymentMethods()
            ziplinePaymentMethods.forEach { ziplinePaymentMethod ->
                insertZiplinePaymentMethod(ziplinePaymentMethod)
            }
        }
    }

    /**
     * The removal clears aisle rows for every store, not only the stores named in the new objects,
     * so the table ends up holding only the list given here.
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
     * Replaces every shopping list in one transaction; an empty list leaves none.
     */
    internal fun createShoppingLists(shoppingLists: List<ShoppingListSkip>) {
        dbQuery.transaction {
            removeAllShoppingLists()
            shoppingLists.forEach {
                insertShoppingList(it)
            }
        }
    }

    /**
     * Writes the row as given, keyed by the cart's id, without removing the previous row;
     * upsertShoppingTripData removes it before calling this.
     */
    internal fun upsertShoppingTripDataEntity(shoppingTripData: ShoppingTripData) {
        dbQuery.upsertShoppingTripDataEntity(
            cartId = shoppingTripData.cart.id,
            cart = shoppingTripData.cart,
            confetti = shoppingTripData.confetti,
            token = shoppingTripData.token,
            shopper = shoppingTripData.shopper
        )
    }

    /**
     * Because the old row is removed first, a caller that passes only the cart clears the stored
     * confetti, token and shopper; updateShoppingTripCart passes the stored values to keep them.
     */
    internal fun upsertShoppingTripDataEntity(
        cart: SkipCart,
        confetti: SkipConfetti? = null,
        token: String? = null,
        shopper: StartCartShopperSkip? = null,
    ) {
        // The row is keyed by the cart id, which changes when a placeholder cart gets its real id,
        // so the old row goes first and at most one trip row is kept.
        dbQuery.transaction {
            dbQuery.removeShoppingTripData()
            dbQuery.upsertShoppingTripDataEntity(
                cartId = cart.id,
                cart = cart,
                confetti = confetti,
                token = token,
                shopper = shopper
            )
        }
    }

    /**
     * Writes one list through insertShoppingList, the same helper createShoppingLists uses,
     * without removing the other lists.
     */
    internal fun updateShoppingList(shoppingList: ShoppingListSkip) {
        dbQuery.transaction {
            insertShoppingList(shoppingList)
        }
    }

    /**
     * Each call goes to insertFAQWithCategory, which upserts an FAQ row.
     */
    private fun updateFAQWithCategory(faqs: List<FAQWithCategory>) {
        dbQuery.transaction {
            faqs.forEach { faq ->
                insertFAQWithCategory(faq)
            }
        }
    }

    private fun insertFAQWithCategory(faqWithCategory: FAQWithCategory) {
        // The model's imageUrl goes to the snake-case image_url column; mapFAQSkipSelecting reads
        // it back in third position.
        dbQuery.upsertFAQSkipEntity(
            category = faqWithCategory.category,
            faqs = faqWithCategory.faqs,
            image_url = faqWithCategory.imageUrl
        )
    }

    /**
     * The whole list is written as one value for the store; pluListAdapter turns it into JSON.
     */
    private fun upsertPLUList(storeId: Int, pluList: List<PLUObjectSkip>) {
        dbQuery.upsertStorePLUList(storeId, pluList)
    }

    /**
     * Removing before inserting keeps one onboarding row, which getSDKOnboardingData needs for
     * executeAsOneOrNull.
     */
    private fun upsertSDKOnboardingData(sdkOnboardingData: SDKOnboardingData) {
        dbQuery.removeSDKOnbaoardingData()
        dbQuery.insertSDKOnboardingEntity(
            store = sdkOnboardingData.store,
            retailer = sdkOnboardingData.retailer
        )
    }

    /**
     * The model's retailerName goes to the retailer column, and mapStoreSelecting reads that
     * column back as its retailer argument. All other fields map by the same name.
     */
    private fun upsertStore(store: SkipStore) {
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
            retailer = store.retailerName,
            retailerId = store.retailerId,
            status = store.status,
            storeHours = store.storeHours,
            storefrontPhotoUrl = store.storefrontPhotoUrl,
            timezone = store.timezone,
            ziplineMerchantId = store.ziplineMerchantId,
        )
    }

    /**
     * loyaltyPrograms is copied into an ArrayList before loyaltyProgramsAdapter encodes it.
     */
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

    /**
     * The named arguments follow the snake-case cart columns, for example customerId to
     * customer_id and itemCount to item_count. The object and list fields are encoded by the cart
     * adapters.
     */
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

    /**
     * Maps each loyalty card field to the column of the same name.
     */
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

    /**
     * The signinMethods list is encoded by listOfSignInMethodsAdapter, and the other fields are
     * stored as they are.
     */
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

    /**
     * signInMethod is encoded as a single value by signInMethodsAdapter.
     */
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

    /**
     * The generated insert takes the images first and the retailer second, the reverse of this
     * method's parameter order.
     */
    private fun insertCategoryImagesListForRetailer(retailer: String, images: List<CategoryImageObject>) {
        dbQuery.insertCategoryImages(images, retailer)
    }

    /**
     * Inserts one Zipline method; createZiplinePaymentMethods clears the table before calling this
     * in a loop.
     */
    private fun insertZiplinePaymentMethod(ziplinePaymentMethod: ZiplinePaymentMethodSkip) {
        dbQuery.insertZiplinePaymentMethod(
            description = ziplinePaymentMethod.description,
            email = ziplinePaymentMethod.email,
            id = ziplinePaymentMethod.id,
            retailerId = ziplinePaymentMethod.retailerId
        )
    }

    /**
     * preferred is written exactly as given; clearing the flag on the other rows happens in the
     * callers beforehand.
     */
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

    /**
     * Inserts one aisle row tied to its store id.
     */
    private fun insertAisleLocation(aisleLocationObject: AisleLocationObjectSkip) {
        dbQuery.insertAisleLocation(
            aisle = aisleLocationObject.aisle,
            item = aisleLocationObject.item,
            storeId = aisleLocationObject.storeId
        )
    }

    /**
     * Writes the list's id, items, lastModified and name.
     */
    private fun insertShoppingList(shoppingList: ShoppingListSkip) {
        dbQuery.insertShoppingList(
            id = shoppingList.id,
            items = shoppingList.items,
            lastModified = shoppingList.lastModified,
            name = shoppingList.name
        )
    }

    /**
     * A stored cart with a negative id is always replaced, with no time or version check.
     */
    private fun shouldUpdateCart(
        currentCart: SkipCart,
        newCart: SkipCart
    ): Boolean {
        if (currentCart.id < 0) {
            return true
        }

        // Missing versions count differently: a stored null becomes -1 and an incoming null
        // becomes 0. So an incoming cart with no version passes against a stored cart with none (0
        // >= -1) but fails against stored version 2 (0 < 2).
        val currentVersion = currentCart.version ?: -1
        val newVersion = newCart.version ?: 0
        // Both checks must pass. For example, a stored cart with version 3 at 10:00 and an
        // incoming version 4 at 09:59 is rejected by time, even though its version is higher.
        return newCartWasUpdatedAtSameTimeOrAfterCurrentCart(
            currentCart = currentCart,
            newCart = newCart
        ) && newVersion >= currentVersion
    }

    /**
     * Opt-in needed for the Duration returned by subtracting the two Instants.
     */
    @OptIn(ExperimentalTime::class)
    private fun newCartWasUpdatedAtSameTimeOrAfterCurrentCart(
        currentCart: SkipCart,
        newCart: SkipCart
    ): Boolean {
        // Subtracting the instants gives a Duration, and more than zero whole nanoseconds means
        // the incoming cart is later.
        val newCartIsAfterCurrentCart =
            (newCart.updatedAtInstant - currentCart.updatedAtInstant).inWholeNanoseconds > 0
        // Equal instants also pass, so a cart resent with the same timestamp is then decided by
        // its version alone.
        val theyHaveTheSameTime = newCart.updatedAtInstant == currentCart.updatedAtInstant
        return newCartIsAfterCurrentCart || theyHaveTheSameTime
    }

    // Returns the images unchanged; the retailer id is not used.
    private fun mapSelectingCategoryImages(images: List<CategoryImageObject>, retailerId: String?): List<CategoryImageObject> {
        return images
    }
}
