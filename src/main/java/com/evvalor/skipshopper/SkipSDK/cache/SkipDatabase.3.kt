package com.evvalor.skipshopper.SkipSDK.cache

import cache.OrderAheadVehicleEntityQueries
import cache.SkipSDKDatabaseQueries
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.matchItemsWithNotes
import com.squareup.sqldelight.Query
import kotlinx.serialization.json.Json
import model.FAQWithCategory
import model.OrderAheadVehicle
import model.SDKOnboardingData
import model.ShoppingTripData
import model.SkipCart
import model.SkipCartStatus
import model.SkipRetailer
import model.SkipStore

class SkipDatabase(
    // For JSON encode / decode
    val json: Json,
    private val dbQuery: SkipSDKDatabaseQueries,
    val orderAheadVehicleQueries: OrderAheadVehicleEntityQueries
){
    internal fun clearDatabase() {
        // All removals run in one transaction, so an exception partway through rolls back the
        // deletions already made instead of leaving a partly cleared store.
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
     * Returns the query without running it, so the caller decides when to execute it or listen for
     * changes. getAllOrderAheadVehicles runs the same query once.
     */
    internal fun getOrderAheadVehiclesQuery(): Query<OrderAheadVehicle> {
        val flow = orderAheadVehicleQueries.selectAllOrderAheadVehicleEntity(::mapOrderAheadVehicleSelecting)
        return flow
    }

    internal fun getAllOrderAheadVehicles(): List<OrderAheadVehicle> {
        return orderAheadVehicleQueries.selectAllOrderAheadVehicleEntity(::mapOrderAheadVehicleSelecting).executeAsList()
    }

    internal fun insertOrderAheadVehicle(vehicle: OrderAheadVehicle) {
        orderAheadVehicleQueries.insertOrderAheadVehicleEntity(
            id = null,
            type = vehicle.type,
            color = vehicle.color,
            makeAndModel = vehicle.makeAndModel,
        )
    }

    internal fun getAllFaqs(): List<FAQWithCategory> {
        return dbQuery.selectAllFAQs(::mapFAQSkipSelecting).executeAsList()
    }

    internal fun getSDKOnboardingDataQuery(): Query<SDKOnboardingData> {
        return dbQuery.selectSDKOnboardingData(::mapSDKOnboardingDataSelecting)
    }

    internal fun getSDKOnboardingData(): SDKOnboardingData? {
        // executeAsOneOrNull gives null when no row is stored and throws if more than one row
        // comes back.
        return dbQuery.selectSDKOnboardingData(::mapSDKOnboardingDataSelecting).executeAsOneOrNull()
    }

    internal fun getShoppingTripDataQuery(): Query<ShoppingTripData> {
        return dbQuery.selectShoppingTripData(::mapShoppingTripDataSelecting)
    }

    internal fun getShoppingTripData(): ShoppingTripData? {
        return dbQuery.selectShoppingTripData(::mapShoppingTripDataSelecting).executeAsOneOrNull()
    }

    internal fun upsertSDKOnboardingData(store: SkipStore?, retailer: SkipRetailer) {
        upsertSDKOnboardingData(SDKOnboardingData(store, retailer))
    }

    internal fun upsertFaqs(faqs: List<FAQWithCategory>) {
        updateFAQWithCategory(faqs)
    }

    internal fun upsertShoppingTripData(startCartResponse: ShoppingTripData) {
        // The old row is removed first so that at most one trip row exists for the single-row
        // reads above.
        dbQuery.removeShoppingTripData()
        with(startCartResponse) {
            upsertShoppingTripDataEntity(shoppingTripData = ShoppingTripData(cart, confetti, shopper, token))
        }
    }

    internal fun updateShoppingTripCart(cart: SkipCart) {
        // The trip data is read once. Its confetti, token and shopper are carried into the write,
        // or are null when no trip data is stored.
        val shoppingTripData = getShoppingTripData()
        val currentCart = shoppingTripData?.cart
        // A stored cart is only replaced when shouldUpdateCart allows it
        if (currentCart != null) {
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
            // With no stored cart, including when no trip data exists at all, the incoming cart is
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

    internal fun getAllTenderedCarts(): List<SkipCart> = 
        dbQuery.selectCartsByStatus(SkipCartStatus.TENDERED, ::mapCartSelecting).executeAsList()

    internal fun getTenderedCartsForStore(storeId: Int): List<SkipCart> = 
        dbQuery.selectCartsByStatusForStore(SkipCartStatus.TENDERED, storeId, ::mapCartSelecting).executeAsList()

}
