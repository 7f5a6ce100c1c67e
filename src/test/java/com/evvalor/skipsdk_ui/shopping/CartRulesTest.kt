/*
 * Runs an order-ahead trip at store 3 of retailer 2: chooses carry-out, begins the order and waits
 * for the store's PLU list. A scanned kitchen item shows a notes field on its product card;
 * confirming with a blank note adds nothing, while confirming with a note adds the item and stores
 * the note with remove_item as replacement preference. The cart then shows the note on the item
 * row and the totals on the next row, and rebinding one holder shows the ID-required label only
 * while the item has a minimum buyer age.
 */
package com.evvalor.skipsdk_ui.shopping

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.orderAhead.beginOrder.OrderAheadBeginOrderBottomSheet
import com.evvalor.skipsdk_ui.shopping.cart.CartAdapter
import com.evvalor.skipsdk_ui.shopping.productCard.ProductCardBottomSheet
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import model.SkipReplacementPreference
import model.SkipSDKShoppingTripType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Cart rules: an order-ahead kitchen item needs notes (a blank note is refused), the note and the
 * replacement preference are kept, and the cart lists the item, its note and the totals; a recycled
 * item row shows only what its new item needs.
 */
@RunWith(RobolectricTestRunner::class)
class CartRulesTest : ShoppingTripTestBase() {
  /**
   * storeId is also used below to read this store's PLU list.
   */
  override val storeId = 3
  override val retailerId = 2

  override fun launchTripType() = SkipSDKShoppingTripType.order_ahead

  @Test
  fun notesRequiredAndTotals() {
    // The trip opens on the begin-order sheet, where carry-out is chosen before the order begins.
    waitUntil("begin order") { currentDestination() == R.id.orderAheadBeginOrderBottomSheet }
    view<OrderAheadBeginOrderBottomSheet>(R.id.carryOutButtonLayout).performClick()
    view<OrderAheadBeginOrderBottomSheet>(R.id.beginOrderButton).performClick()
    waitUntil("shopping screen") { currentDestination() == R.id.shoppingTripMainFragment && cart() != null }
    // The kitchen's PLU list says which items need notes.
    waitUntil("PLU list") { com.evvalor.skipshopper.SkipSDK.SkipSDK.database.getPLUListForStore(storeId) != null }

    // 3001 is treated as a kitchen item, so its card must show the notes layout.
    shoppingViewModel.scanItem("3001")
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    assertEquals(View.VISIBLE, view<ProductCardBottomSheet>(R.id.productNotesLayout).visibility)
    view<ProductCardBottomSheet>(R.id.confirmButton).performClick()
    // A condition that never holds turns waitUntil into a one-second pause, and runCatching
    // swallows its timeout; this gives a blank-note confirm time to reach the cart before the test
    // checks that the cart stayed empty.
    runCatching { waitUntil("nothing sent for a blank note", 1_000) { false } }
    assertTrue(cart()!!.items.isEmpty())

    (view<ProductCardBottomSheet>(R.id.notesText) as EditText).setText("No onions")
    view<ProductCardBottomSheet>(R.id.confirmButton).performClick()
    // The note is found by its item code rather than by position, since it arrives some time after
    // the confirm.
    waitUntil("sandwich with its note") { cart()?.orderAheadInfo?.productNotes?.any { it.itemCode == "3001-0" } == true }
    val note = cart()!!.orderAheadInfo!!.productNotes!!.first()
    assertEquals("No onions", note.notes)
    assertEquals(SkipReplacementPreference.remove_item, note.replacementPreference)
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }

    // QuickStop has no loyalty enrollment: the item row, then the totals.
    val cart = cart()!!
    // Totals are compared through makeValidCurrency, the same formatting the row is expected to
    // use.
    assertEquals("No onions", cartRow(0).findViewById<TextView>(R.id.notesText).text.toString())
    assertEquals(makeValidCurrency(cart.total), cartRow(1).findViewById<TextView>(R.id.totalText).text.toString())
    assertEquals(makeValidCurrency(cart.tax), cartRow(1).findViewById<TextView>(R.id.taxText).text.toString())

    // A recycled item row shows only what its new item needs: first bound to an item that needs an
    // ID, then to a variety that doesn't.
    val cartRV = view<ShoppingTripMainFragment>(R.id.cartRV) as RecyclerView
    // The holder of row 0 is rebound with changed carts to check that binding resets what a
    // previous item turned on.
    val holder = cartRV.findContainingViewHolder(cartRow(0))!!
    val adapter = cartRV.adapter as CartAdapter
    // A minimumBuyerAge of 21 must make the row show the ID-required label.
    adapter.cart = cart.copy(items = arrayListOf(cart.items[0].copy(minimumBuyerAge = 21)))
    adapter.onBindViewHolder(holder, 0)
    assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.idRequiredText).visibility)
    // Built from the original item, not the age-21 copy, so this variety carries no buyer age and
    // the label must be GONE again on the same holder.
    adapter.cart = cart.copy(items = arrayListOf(cart.items[0].copy(modifier = 1, modifierDescription = "Large")))
    adapter.onBindViewHolder(holder, 0)
    assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.idRequiredText).visibility)
  }
}
