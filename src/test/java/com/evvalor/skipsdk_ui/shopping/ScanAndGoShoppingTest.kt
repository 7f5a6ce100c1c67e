/*
 * Walks a Scan & Go trip through each way of adding an item: lookup by code, text search with
 * weighing, and scanning. The trip also covers removals, an optional coupon and the cart's rows,
 * then payment with the saved card, a rating, the receipt, and the confetti on order complete.
 * Each step clicks views on the fragment currently shown and then waits with waitUntil on the
 * stored cart, the navigation destination or a view. Every step therefore depends on where the
 * previous one left navigation. The items added and removed along the way fix the row count
 * checked before payment, so changing any step changes that number.
 */
package com.evvalor.skipsdk_ui.shopping

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.shopping.alerts.ErrorAlertSkip
import com.evvalor.skipsdk_ui.shopping.alerts.OptionalCouponBottomSheet
import com.evvalor.skipsdk_ui.shopping.checkedOut.OrderCompleteBottomSheet
import com.evvalor.skipsdk_ui.shopping.checkedOut.ReceiptDetailsBottomSheet
import com.evvalor.skipsdk_ui.shopping.feedback.FeedbackSelectedFragment
import com.evvalor.skipsdk_ui.shopping.productCard.ProductCardBottomSheet
import com.evvalor.skipsdk_ui.shopping.search.SearchShoppingFragmentSkip
import com.evvalor.skipsdk_ui.shopping.scan.ScanShoppingFragmentSkip
import com.evvalor.skipsdk_ui.shopping.weighQueue.WeighQueueBottomSheet
import model.SkipCartStatus
import model.SkipCouponStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A Scan & Go trip from the launch to the order-complete screen.
 */
@RunWith(RobolectricTestRunner::class)
class ScanAndGoShoppingTest : ShoppingTripTestBase() {
  init {
    // FreshCo's confetti lists a color Android can't read.
    backend.setConfetti(retailerId, "colors" to listOf("#1E7B34", "#FC0"))
  }

  /**
   * Opens search from the cart screen and submits the code with the by-code checkbox on; callers
   * wait for the product card, and the search screen stays beneath it.
   */
  private fun lookUpByCode(code: String) {
    (view<ShoppingTripMainFragment>(R.id.searchButton) as Button).performClick()
    waitUntil("search screen") { fragment<SearchShoppingFragmentSkip>() != null }
    (view<SearchShoppingFragmentSkip>(R.id.searchByCodeCheckBox) as CheckBox).isChecked = true
    (view<SearchShoppingFragmentSkip>(R.id.searchField) as EditText).setText(code)
    (view<SearchShoppingFragmentSkip>(R.id.lookUpCodeButton) as Button).performClick()
  }

  @Test
  fun shopAndPayWithSavedCard() {
    waitUntil("shopping screen") { currentDestination() == R.id.shoppingTripMainFragment }
    waitUntil("cart") { cart() != null }

    // By code: milk, quantity 2; the cart then offers its optional coupon.
    lookUpByCode("0001")
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    (view<ProductCardBottomSheet>(R.id.quantityRightButton)).performClick()
    assertEquals("2", (view<ProductCardBottomSheet>(R.id.quantityText) as TextView).text.toString())
    (view<ProductCardBottomSheet>(R.id.confirmButton)).performClick()
    // Quantities are stored as strings, so the match is on "2" and not a number.
    waitUntil("milk in the cart") { cart()?.items?.any { it.upc == "0001" && it.quantity == "2" } == true }
    // Adding the milk brings up the optional coupon; applying it must leave the coupon with that
    // id ACTIVE on the cart.
    waitUntil("coupon offered") { fragment<OptionalCouponBottomSheet>() != null }
    (view<OptionalCouponBottomSheet>(R.id.applyButton) as Button).performClick()
    waitUntil("coupon applied") { cart()?.coupons?.any { it.id == "cpn-milk" && it.status == SkipCouponStatus.ACTIVE } == true }
    // The coupon sheet closes back to the search screen the lookup started from, which the next
    // step reuses.
    waitUntil("coupon sheet closed") { currentDestination() == R.id.searchShoppingFragmentSkip }

    // By text: bananas, weighed on the weigh queue.
    (view<SearchShoppingFragmentSkip>(R.id.searchByCodeCheckBox) as CheckBox).isChecked = false
    (view<SearchShoppingFragmentSkip>(R.id.searchField) as EditText).setText("banan")
    // With the checkbox off the field searches by text, and the partial word must match exactly
    // one result.
    val results = view<SearchShoppingFragmentSkip>(R.id.searchResultsRV) as RecyclerView
    waitUntil("search results") { results.adapter?.itemCount == 1 }
    // Lays the list out so row 0 has a view holder; unlaid, the lookup returns null.
    results.measure(0, 0); results.layout(0, 0, 1000, 1000)
    results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    (view<ProductCardBottomSheet>(R.id.reweighButton) as Button).performClick()
    waitUntil("weigh queue") { fragment<WeighQueueBottomSheet>() != null }
    // Reweigh opened the keypad; pressing 1, the decimal point and 5 builds the weight shown as
    // "1.5 lbs", which the cart stores as the bare "1.5".
    listOf(R.id.oneButton, R.id.decimalButton, R.id.fiveButton).forEach { view<WeighQueueBottomSheet>(it).performClick() }
    assertEquals("1.5 lbs", (view<WeighQueueBottomSheet>(R.id.weightText) as TextView).text.toString())
    view<WeighQueueBottomSheet>(R.id.confirmButton).performClick()
    waitUntil("bananas weighed") { cart()?.items?.any { it.upc == "4011" && it.quantity == "1.5" } == true }

    // Scanned: bread, then removed from the cart.
    waitUntil("weigh queue closed") { currentDestination() == R.id.productcardbottomsheet }
    activity.onBackPressed()
    activity.onBackPressed()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }
    (view<ShoppingTripMainFragment>(R.id.scanButton) as Button).performClick()
    waitUntil("scan screen") { fragment<ScanShoppingFragmentSkip>() != null }
    (view<ScanShoppingFragmentSkip>(R.id.scanCodeField) as EditText).setText("0002")
    view<ScanShoppingFragmentSkip>(R.id.scanCodeButton).performClick()
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    view<ProductCardBottomSheet>(R.id.confirmButton).performClick()
    waitUntil("bread in the cart") { cart()?.items?.any { it.upc == "0002" } == true }
    // Clears the view model's current item and enables the scanner again, so the same scan screen
    // accepts the next code below.
    shoppingViewModel.resetCurrentItem()
    shoppingViewModel.setScannerEnabled()

    // An unknown code shows the error alert.
    (view<ScanShoppingFragmentSkip>(R.id.scanCodeField) as EditText).setText("9999")
    // A code the backend does not know opens the error alert instead of a product card; closing it
    // returns to the scan screen.
    view<ScanShoppingFragmentSkip>(R.id.scanCodeButton).performClick()
    waitUntil("error alert") { fragment<ErrorAlertSkip>() != null }
    view<ErrorAlertSkip>(R.id.errorButton).performClick()
    waitUntil("error alert closed") { currentDestination() == R.id.scanShoppingFragmentSkip }
    activity.onBackPressed()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }

    val bread = cart()!!.items.first { it.upc == "0002" }
    // Calls the cart fragment's selection handler directly instead of tapping a cart row, which
    // opens the card for the bread.
    fragment<ShoppingTripMainFragment>()!!.itemSelected(bread)
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    // Lowering a quantity of 1 brings up the removal choice, and remove drops the item from the
    // cart entirely.
    view<ProductCardBottomSheet>(R.id.quantityLeftButton).performClick()
    view<ProductCardBottomSheet>(R.id.removeButton).performClick()
    waitUntil("bread removed") { cart()?.items?.none { it.upc == "0002" } == true }

    // Green peppers, weighed later: kept at 0 lbs, then removed from their card.
    waitUntil("cart screen") { currentDestination() == R.id.shoppingTripMainFragment }
    lookUpByCode("4065")
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    // Declining to weigh still adds the item, at quantity "0", and returns to the search screen.
    view<ProductCardBottomSheet>(R.id.cancelReweighButton).performClick()
    waitUntil("peppers unweighed") { cart()?.items?.any { it.upc == "4065" && it.quantity == "0" } == true }
    waitUntil("search screen") { currentDestination() == R.id.searchShoppingFragmentSkip }
    activity.onBackPressed()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }
    fragment<ShoppingTripMainFragment>()!!.itemSelected(cart()!!.items.first { it.upc == "4065" })
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    // For an item at zero weight the same button reads as remove, and clicking it takes the item
    // out of the cart.
    assertEquals(activity.getString(R.string.skip_mco_remove), (view<ProductCardBottomSheet>(R.id.cancelReweighButton) as Button).text)
    view<ProductCardBottomSheet>(R.id.cancelReweighButton).performClick()
    waitUntil("peppers removed") { cart()?.items?.none { it.upc == "4065" } == true }

    // The bananas' trash can, then cancel: the weight stays as it was.
    waitUntil("cart screen") { currentDestination() == R.id.shoppingTripMainFragment }
    fragment<ShoppingTripMainFragment>()!!.itemSelected(cart()!!.items.first { it.upc == "4011" })
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    // The weight text is kept so it can be compared after the removal prompt is cancelled.
    val weight = (view<ProductCardBottomSheet>(R.id.quantityText) as TextView).text.toString()
    // Lowering the weighed quantity raises the removal prompt; cancelling hides it and must leave
    // the weight as it was.
    view<ProductCardBottomSheet>(R.id.quantityLeftButton).performClick()
    view<ProductCardBottomSheet>(R.id.cancelDeletionButton).performClick()
    waitUntil("prompt gone") { view<ProductCardBottomSheet>(R.id.removeProductLayout).visibility != android.view.View.VISIBLE }
    assertEquals(weight, (view<ProductCardBottomSheet>(R.id.quantityText) as TextView).text.toString())
    activity.onBackPressed()

    // The cart rows: the rewards row (FreshCo enrolls members), items, the applied coupon, totals.
    waitUntil("cart screen") { currentDestination() == R.id.shoppingTripMainFragment }
    val cartRV = view<ShoppingTripMainFragment>(R.id.cartRV) as RecyclerView
    // One rewards row, the two items left (milk and bananas, after bread and peppers were
    // removed), one coupon row and one totals row: 5 in all.
    assertEquals(1 + 2 + 1 + 1, cartRV.adapter!!.itemCount)

    // Pay with Jane's saved card: readied, tendered, order complete; a rating is sent.
    val cartId = cart()!!.id
    view<ShoppingTripMainFragment>(R.id.payButton).performClick()
    waitUntil("order complete") { fragment<OrderCompleteBottomSheet>() != null }
    assertEquals(SkipCartStatus.TENDERED, cart()!!.status)
    // Payment keeps the same cart id: the stored cart becomes TENDERED and is not swapped for a
    // new one.
    assertEquals(cartId, cart()!!.id)
    view<OrderCompleteBottomSheet>(R.id.greatButton).performClick()
    waitUntil("feedback") { fragment<FeedbackSelectedFragment>() != null }
    view<FeedbackSelectedFragment>(R.id.submitFeedbackButton).performClick()
    // Submitting feedback returns to order complete, where a disabled great button shows that the
    // rating was sent.
    waitUntil("rating sent") { currentDestination() == R.id.orderCompleteBottomSheet && !view<OrderCompleteBottomSheet>(R.id.greatButton).isEnabled }
    assertEquals(activity.getString(R.string.skip_mco_it_was_great), (view<OrderCompleteBottomSheet>(R.id.howWasItText) as TextView).text.toString())
    // hostCalls records calls made to the host; none starting with tenderSkipCart means the
    // saved-card payment went through without that call.
    assertTrue(hostCalls.none { it.startsWith("tenderSkipCart") })

    // The receipt opens over the order-complete screen, which stays.
    view<OrderCompleteBottomSheet>(R.id.receiptButtonLayout).performClick()
    waitUntil("receipt") { fragment<ReceiptDetailsBottomSheet>() != null }
    // The receipt opens on top of order complete, so one back press returns to it rather than
    // leaving it.
    activity.onBackPressed()
    waitUntil("order complete again") { currentDestination() == R.id.orderCompleteBottomSheet }
    // The unreadable color leaves the screen without confetti.
    val konfetti = view<OrderCompleteBottomSheet>(R.id.konfettiView) as nl.dionsegijn.konfetti.KonfettiView
    // Gives confetti up to 2_000 to start; the wait's AssertionError on timeout is expected and
    // swallowed, while any other error still fails the test.
    runCatching { waitUntil("confetti", 2_000) { konfetti.isActive() } }.onFailure { if (it !is AssertionError) throw it }
    // Had confetti started, the wait would have returned early and this check would fail.
    assertTrue(!konfetti.isActive())
  }
}
