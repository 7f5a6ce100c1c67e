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
import com.evvalor.skipshopper.cache.SkipSDKDatabase
import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.db.SqlDriver
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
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
 * Maps every JSON-typed column of the SQLDelight schema to its model type. Each adapter stores its
 * value as one JSON text and parses it back on read. The driver is passed in, and this class never
 * closes it.
 */
class SkipDatabase (databaseDriverFactory: SqlDriver) {

    /**
     * All adapters share this instance, so changing its settings changes how every stored column
     * is read and written. With ignoreUnknownKeys, text holding fields the current model lacks
     * still decodes. A field the model requires but the stored text lacks still fails to decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Holds a list, unlike signInMethodsAdapter, which holds a single value. The shopper column
     * must be written as a JSON array, for example "[]" for no methods, which decodes back to an
     * empty list rather than null.
     */
    private val listOfSignInMethodsAdapter = object : ColumnAdapter<List<SkipSignInMethod>, String> {
        override fun decode(databaseValue: String): List<SkipSignInMethod> {
            // Text that does not parse as the target type throws a serialization exception.
            // Nothing here catches it, so one bad row fails the whole read that touches it.
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipSignInMethod>): String {
            return json.encodeToString(value)
        }
    }

    private val listOfAllowedTokenIssuerAdapter = object :  ColumnAdapter<List<SkipAllowedTokenIssuer>, String> {
        override fun decode(databaseValue: String): List<SkipAllowedTokenIssuer> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipAllowedTokenIssuer>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * One instance serves the easy mode, every item, pickawav, checkout mode and loyalty program
     * hours columns. A change to how hours are stored therefore applies to all five at once.
     */
    private val storeHoursAdapter = object : ColumnAdapter<SkipStoreHours, String> {
        override fun decode(databaseValue: String): SkipStoreHours {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipStoreHours): String {
            return json.encodeToString(value)
        }
    }
    private val listOfSkipOrderTypesAdapter = object : ColumnAdapter<List<SkipStoreOrderType>, String> {
        override fun decode(databaseValue: String): List<SkipStoreOrderType> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipStoreOrderType>): String {
            return json.encodeToString(value)
        }
    }
    private val storePriceOverrideAdapter = object : ColumnAdapter<SkipPriceOverride, String> {
        override fun decode(databaseValue: String): SkipPriceOverride {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipPriceOverride): String {
            return json.encodeToString(value)
        }
    }

    private val storeStatusAdapter = object : ColumnAdapter<SkipStoreStatus, String> {
        override fun decode(databaseValue: String): SkipStoreStatus {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipStoreStatus): String {
            return json.encodeToString(value)
        }
    }


    private val cartActionsAdapter = object : ColumnAdapter<List<SkipCartAction>, String> {
        override fun decode(databaseValue: String): List<SkipCartAction> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipCartAction>): String {
            return json.encodeToString(value)
        }
    }

    private val cartCouponAdapter = object : ColumnAdapter<List<SkipCoupon>, String> {
        override fun decode(databaseValue: String): List<SkipCoupon> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipCoupon>): String {
            return json.encodeToString(value)
        }
    }

    private val cartItemCountAdapter = object : ColumnAdapter<SkipGroupedItemCount, String> {
        override fun decode(databaseValue: String): SkipGroupedItemCount {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipGroupedItemCount): String {
            return json.encodeToString(value)
        }
    }

    private val cartItemsAdapter = object : ColumnAdapter<List<SkipCartItem>, String> {
        override fun decode(databaseValue: String): List<SkipCartItem> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipCartItem>): String {
            return json.encodeToString(value)
        }
    }

    private val orderAheadInfoAdapter = object : ColumnAdapter<SkipOrderAheadInfo, String> {
        override fun decode(databaseValue: String): SkipOrderAheadInfo {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipOrderAheadInfo): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Used for the cart tags column. Keys become JSON object keys, so mapOf("a" to listOf("b",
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

    private val cartStatusAdapter = object : ColumnAdapter<SkipCartStatus, String> {
        override fun decode(databaseValue: String): SkipCartStatus {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipCartStatus): String {
            return json.encodeToString(value)
        }
    }

    private val cartWalletBalanceAdapter = object : ColumnAdapter<SkipWalletBalance, String> {
        override fun decode(databaseValue: String): SkipWalletBalance {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipWalletBalance): String {
            return json.encodeToString(value)
        }
    }

    private val loyaltyProgramsAdapter = object : ColumnAdapter<List<SkipLoyaltyProgram>, String> {
        override fun decode(databaseValue: String): List<SkipLoyaltyProgram> {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: List<SkipLoyaltyProgram>): String {
            return json.encodeToString(value)
        }
    }

    /**
     * Holds a single sign-in method for the authentication table. Swapping it with the list
     * adapter above would make existing rows fail to decode, because an object cannot be read as
     * an array.
     */
    private val signInMethodsAdapter = object : ColumnAdapter<SkipSignInMethod, String> {
        override fun decode(databaseValue: String): SkipSignInMethod {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: SkipSignInMethod): String {
            return json.encodeToString(value)
        }
    }

    private val shoppingListItemsAdapter = object : ColumnAdapter<List<ShoppingListItemSkip>, String> {
        override fun decode(databaseValue: String): List<ShoppingListItemSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<ShoppingListItemSkip>): String {
            return json.encodeToString(value)
        }
    }

    private val pluListAdapter = object : ColumnAdapter<List<PLUObjectSkip>, String> {
        override fun decode(databaseValue: String): List<PLUObjectSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<PLUObjectSkip>): String {
            return json.encodeToString(value)
        }
    }

    private val quickyItemsAdapter = object : ColumnAdapter<List<QuickyItemSkip>, String> {
        override fun decode(databaseValue: String): List<QuickyItemSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<QuickyItemSkip>): String {
            return json.encodeToString(value)
        }
    }

    private val tobaccoOptionsAdapter = object : ColumnAdapter<List<CategoryTobaccoObject>, String> {
        override fun decode(databaseValue: String): List<CategoryTobaccoObject> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<CategoryTobaccoObject>): String {
            return json.encodeToString(value)
        }
    }

    private val categoryImagesAdapter = object : ColumnAdapter<List<CategoryImageObject>, String> {
        override fun decode(databaseValue: String): List<CategoryImageObject> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<CategoryImageObject>): String {
            return json.encodeToString(value)
        }
    }

    private val paymentTokensAdapter = object : ColumnAdapter<List<PaymentTokenSkip>, String> {
        override fun decode(databaseValue: String): List<PaymentTokenSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<PaymentTokenSkip>): String {
            return json.encodeToString(value)
        }
    }

    private val storeAdapter = object : ColumnAdapter<SkipStore, String> {
        override fun decode(databaseValue: String): SkipStore {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipStore): String {
            return json.encodeToString(value)
        }
    }

    private val retailerAdapter = object : ColumnAdapter<SkipRetailer, String> {
        override fun decode(databaseValue: String): SkipRetailer {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipRetailer): String {
            return json.encodeToString(value)
        }
    }

    private val shopperAdapter = object : ColumnAdapter<StartCartShopperSkip, String> {
        override fun decode(databaseValue: String): StartCartShopperSkip {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: StartCartShopperSkip): String {
            return json.encodeToString(value)
        }
    }

    private val cartAdapter = object : ColumnAdapter<SkipCart, String> {
        override fun decode(databaseValue: String): SkipCart {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipCart): String {
            return json.encodeToString(value)
        }
    }

    private val confettiAdapter = object : ColumnAdapter<SkipConfetti, String> {
        override fun decode(databaseValue: String): SkipConfetti {
            return json.decodeFromString(databaseValue)
        }

        override fun encode(value: SkipConfetti): String {
            return json.encodeToString(value)
        }
    }

    private val faqSkipAdapter = object : ColumnAdapter<List<FAQSkip>, String> {
        override fun decode(databaseValue: String): List<FAQSkip> {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: List<FAQSkip>): String {
            return json.encodeToString(value)
        }
    }

    private val orderAheadVehicleTypeAdapter = object : ColumnAdapter<OrderAheadVehicleType, String> {
        override fun decode(databaseValue: String): OrderAheadVehicleType {
            return json.decodeFromString(databaseValue)
        }
        override fun encode(value: OrderAheadVehicleType): String {
            return json.encodeToString(value)
        }
    }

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
     * names, such as custom_prices_jsonAdapter. Renaming a column in the schema renames the
     * parameter here.
     */
    private val database: SkipSDKDatabase = SkipSDKDatabase(
        driver = databaseDriverFactory,
        SkipShopperEntityAdapter = SkipShopperEntity.Adapter(
            authenticationMethodsAdapter = listOfSignInMethodsAdapter
        ),
        SkipStoreEntityAdapter = SkipStoreEntity.Adapter(
            allowedPaymentIssuersAdapter = listOfAllowedTokenIssuerAdapter,
            easyModeStoreHoursAdapter = storeHoursAdapter,
            everyItemStoreHoursAdapter = storeHoursAdapter,
            pickawavStoreHoursAdapter = storeHoursAdapter,
            checkoutModeStoreHoursAdapter = storeHoursAdapter,
            supportedStoreOrderTypesAdapter = listOfSkipOrderTypesAdapter,
            custom_prices_jsonAdapter = storePriceOverrideAdapter,
            storeStatusAdapter = storeStatusAdapter,
            loyaltyProgramStoreHoursAdapter = storeHoursAdapter
        ),
        SkipCartEntityAdapter = SkipCartEntity.Adapter(
            actionsAdapter = cartActionsAdapter,
            couponsAdapter = cartCouponAdapter,
            groupedItemCountAdapter = cartItemCountAdapter,
            itemsAdapter = cartItemsAdapter,
            orderaheadAdapter = orderAheadInfoAdapter,
            tagsAdapter = promotionDescriptionsAdapter,
            statusAdapter = cartStatusAdapter,
            walletBalanceAdapter = cartWalletBalanceAdapter
        ),
        SkipRetailerEntityAdapter = SkipRetailerEntity.Adapter(
            loyaltyProgramsAdapter = loyaltyProgramsAdapter,
        ),
        SkipAuthenticationEntityAdapter = SkipAuthenticationEntity.Adapter(
            signInMethodsAdapter = signInMethodsAdapter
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
            paymentsAdapter = paymentTokensAdapter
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
     * Read from database during construction, so this must stay below the database property.
     */
    private val dbQuery: SkipSDKDatabaseQueries = database.skipSDKDatabaseQueries

    /**
     * Vehicle type and color go through orderAheadVehicleTypeAdapter and
     * orderAheadVehicleColorAdapter. Values written through these queries are stored as JSON text,
     * not as raw column values.
     */
    private val orderAheadVehicleQueries : OrderAheadVehicleEntityQueries = database.orderAheadVehicleEntityQueries


}
