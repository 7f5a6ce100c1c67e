/*
 * Cart helpers for the screens: which kind of trip a cart is, and how its rows map to items and
 * coupons (with 3 items and 2 coupons, rows 0-2 are items, 3-4 coupons and 5 the overview). They
 * also look up notes, price checks and PLU entries for items, partly from SkipSDK.database.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.extensions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import model.ActionType
import model.QuickyItemSkip
import model.SkipCart
import model.SkipCartAction
import model.SkipCartItem
import model.SkipCartItemToDisplay
import model.SkipStore

/**
 * JVM name changed because this extension and the top-level isOrderAheadCart(SkipCart) would
 * otherwise share one static signature.
 */
@JvmName("isOrderAheadCartOf")
fun SkipCart.isOrderAheadCart(): Boolean = orderAheadInfo != null

fun isOrderAheadCart(cart: SkipCart): Boolean = cart.isOrderAheadCart()

fun SkipCart.isScanNGoCart(): Boolean = !isOrderAheadCart()

/**
 * Rows of the cart list: the items, then the active coupons, then one overview row.
 */
fun SkipCart.getCartRowCount(): Int = items.size + activeCoupons.size + 1

/**
 * The item or coupon shown at a cart row; null for the overview row and beyond.
 */
fun SkipCart.getItemToDisplayAtPosition(index: Int): SkipCartItemToDisplay? =
    items.getOrNull(index) ?: activeCoupons.getOrNull(index - items.size)

fun SkipCart.maybeGetStore(): SkipStore? = SkipSDK.database.getStore(storeId)

/**
 * Copies the cart's order-ahead product notes onto the items they belong to.
 */
fun matchItemsWithNotes(cart: SkipCart) {
    // Without order-ahead notes the items keep their notes. Otherwise every item's note is
    // replaced, and set to null where no note matches its complete item code.
    val notes = cart.orderAheadInfo?.productNotes ?: return
    cart.items.forEach { item ->
        item.note = notes.firstOrNull { it.itemCode == item.completeItemCode }
    }
}

/**
 * The open price check the shopper asked for on this item, if any.
 */
@JvmName("maybeGetPriceCheckRequestOf")
fun SkipCartItem.maybeGetPriceCheckRequest(cart: SkipCart?): SkipCartAction? =
    cart?.actions?.firstOrNull {
        // A request is matched by either the complete item code or the UPC; the first matching
        // action wins.
        it.actionType == ActionType.price_change && (it.itemCode == completeItemCode || it.itemCode == upc)
    }

fun maybeGetPriceCheckRequest(item: SkipCartItem, cart: SkipCart): SkipCartAction? = item.maybeGetPriceCheckRequest(cart)

/**
 * True when the store's PLU entry for this item asks for notes.
 */
fun SkipCartItem.requiresNotes(): Boolean {
    // The store comes from the current shopping trip's cart; with no trip the answer is false.
    val cart = SkipSDK.database.getShoppingTripData()?.cart ?: return false
    return SkipSDK.database.getPLUItemForItemCode(cart.storeId, completeItemCode)?.notesRequired ?: false
}

fun SkipCartItem.convertToFavoriteItem(): QuickyItemSkip =
    QuickyItemSkip(
        modifier = modifier,
        name = description,
        note = note?.notes,
        quantity = quantity.toDoubleOrNull() ?: 1.0,
        upc = upc
    )
