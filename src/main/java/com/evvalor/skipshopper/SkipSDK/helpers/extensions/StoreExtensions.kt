/*
 * Store helpers: range checks against each store's calculatedDistance, the store's cached
 * retailer, and filters that narrow favorite items by the store's PLU entries, either for the
 * current trip or for kitchen hours.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.extensions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helper.isOpen
import com.evvalor.skipshopper.SkipSDK.helper.todaysHours
import model.KitchenAvailabilitySkip
import model.QuickyItemSkip
import model.SkipRetailer
import model.SkipStore

/** The shopper must be this close to use Scan & Go: inside the store, allowing for GPS error. */
private const val SCAN_AND_GO_RANGE_MILES = 0.25

/** The shopper must be this close to place an order ahead. */
private const val ORDER_AHEAD_RANGE_MILES = 10.0

/**
 * Distances are measured from the last known device location; without one nobody is in range.
 */
private fun SkipStore.isWithin(miles: Double): Boolean =
    SkipSDK.maybeGetLastKnownLocation() != null && calculatedDistance <= miles

/**
 * A store 0.3 miles away passes the order-ahead check but not this one.
 */
fun SkipStore.inStoreForScanAndGo(): Boolean = isWithin(SCAN_AND_GO_RANGE_MILES)

fun SkipStore.inStoreForOrderAhead(): Boolean = isWithin(ORDER_AHEAD_RANGE_MILES)

/**
 * Looked up in the database on every read.
 */
val SkipStore.retailer: SkipRetailer?
    get() = SkipSDK.database.getRetailerById(retailerId)

/**
 * Keeps the favorite items that the current cart's kind of trip (Scan & Go or Order Ahead) can buy.
 * Items without a PLU entry are kept; without a trip nothing is filtered.
 */
fun quickyItemFilterBasedOnCartType(items: List<QuickyItemSkip>): List<QuickyItemSkip> {
    val cart = SkipSDK.database.getShoppingTripData()?.cart ?: return items
    // An entry whose scanAvailability name contains this text keeps the item; an entry with no
    // scanAvailability keeps it too.
    val wanted = if (cart.isOrderAheadCart()) "ORDER_AHEAD" else "SCAN"
    return items.filter { item ->
        SkipSDK.database.getPLUItemForItemCode(cart.storeId, item.completeItemCode)
            ?.scanAvailability?.name?.contains(wanted) ?: true
    }
}

/**
 * Drops the items the kitchen prepares while the store's kitchen is closed; a store without
 * kitchen hours has no kitchen to close.
 */
fun quickyItemFilterOutKitchenItemsIfKitchenIsClosed(items: List<QuickyItemSkip>, store: SkipStore): List<QuickyItemSkip> {
    // All items are kept when the kitchen is open today. Otherwise only items with no PLU entry,
    // or with a PLU entry marked UNAVAILABLE, stay.
    if (store.kitchenHours == null || isOpen(todaysHours(store.kitchenHours))) return items
    return items.filter { item ->
        val plu = SkipSDK.database.getPLUItemForItemCode(store.id, item.completeItemCode)
        plu == null || plu.kitchenAvailability == KitchenAvailabilitySkip.UNAVAILABLE
    }
}
