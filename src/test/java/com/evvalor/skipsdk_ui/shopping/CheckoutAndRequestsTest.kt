/*
 * Runs a shopping trip paid through the host's Google Pay: adds an item, requests a price check
 * from its product card, sends a tobacco request to the clerk, and picks a saved card that the
 * cart stops offering once the account loses it. It then pays three times: cancelled, with the
 * cart back to ACTIVE; paid but with the tender refused, showing an error; and paid and tendered,
 * handing the host the payment data. Results reach the test through
 * SkipUISDK.skipSDKGooglePayHandler and collect in googlePayResults, whose size is checked after
 * each payment. payOnHost is overridden to launch the Google Pay request for the cart total.
 */
package com.evvalor.skipsdk_ui.shopping

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.menu.payments.PaymentsFragmentSkip
import com.evvalor.skipsdk_ui.shopping.alerts.ErrorAlertSkip
import com.evvalor.skipsdk_ui.shopping.categories.tobacco.TobaccoRequestDetailsFragment
import com.evvalor.skipsdk_ui.shopping.categories.tobacco.TobaccoRequestFragment
import com.evvalor.skipsdk_ui.shopping.categories.tobacco.TobaccoRequestSentToClerkBottomSheetAlert
import com.evvalor.skipsdk_ui.shopping.checkedOut.OrderCompleteBottomSheet
import com.evvalor.skipsdk_ui.shopping.productCard.ProductCardAdditionalOptionsBottomSheet
import com.evvalor.skipsdk_ui.shopping.productCard.ProductCardBottomSheet
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKGooglePayActivityResult
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import model.ActionType
import model.PLUObjectGroupSkip
import model.SkipCartStatus
import model.SkipSDKPaymentType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Checkout with the host's Google Pay: unpaid puts the cart back to shopping, paid tenders it;
 * the host gets each result. Also a price check and a tobacco request sent to the clerk.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutAndRequestsTest : ShoppingTripTestBase() {
  /**
   * Results in arrival order: index 0 is the cancelled payment, index 1 the paid one.
   */
  private val googlePayResults = mutableListOf<SkipSDKGooglePayActivityResult>()

  /**
   * Google Pay is the single host wallet, marked preferred; the cart shows it again once the saved
   * card is removed.
   */
  override val wallets = listOf(SkipSDKPaymentMethod(null, "Google Pay", SkipSDKPaymentType.googlepay, preferred = true))

  /**
   * The confetti setting is made at construction, before any test step runs.
   */
  init {
    // FreshCo has turned its confetti off.
    backend.setConfetti(retailerId, "show_confetti" to false)
  }

  /**
   * Builds a test-environment payments client on the activity and launches a request carrying the
   * total; its result comes back through the handler set in the test.
   */
  override fun payOnHost(total: String) {
    val options = Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build()
    SkipUISDK.launchGooglePayRequest(Wallet.getPaymentsClient(activity, options), PaymentDataRequest.fromJson("{\"total\":\"$total\"}"))
  }

  /**
   * Clears the payment data after each test, so no test inherits the payment data set by another.
   */
  @After
  fun forgetPayment() {
    Wallet.setStandInPaymentData(null)
  }

  /**
   * Enables the scanner before scanning; waiting for the item's upc and then for the cart
   * destination means the next step starts from the cart screen.
   */
  private fun addItem(code: String) {
    shoppingViewModel.setScannerEnabled()
    shoppingViewModel.scanItem(code)
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    view<ProductCardBottomSheet>(R.id.confirmButton).performClick()
    waitUntil("$code in the cart") { cart()?.items?.any { it.upc == code } == true }
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }
  }

  /** From the cart's payment method to the payments list, where the row is tapped, and back. */
  private fun choosePaymentMethod(row: Int, shownOnTheCart: String) {
    view<ShoppingTripMainFragment>(R.id.paymentMethodText).performClick()
    // Waits for more than two rows, so the row to be tapped has been laid out.
    waitUntil("payments list") { fragment<PaymentsFragmentSkip>()?.let { (view<PaymentsFragmentSkip>(R.id.paymentMethodsRV) as RecyclerView).childCount > 2 } == true }
    (view<PaymentsFragmentSkip>(R.id.paymentMethodsRV) as RecyclerView).getChildAt(row).performClick()
    activity.onBackPressed()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }
    // A one-second pause, its timeout swallowed by runCatching, lets the cart reload its payment
    // methods before the label is read.
    runCatching { waitUntil("payment methods reloaded", 1_000) { false } }
    assertEquals(shownOnTheCart, (view<ShoppingTripMainFragment>(R.id.paymentMethodText) as TextView).text.toString())
  }

  @Test
  fun googlePayPriceCheckAndTobacco() {
    // Registered before any payment, so every Google Pay result lands in googlePayResults.
    SkipUISDK.skipSDKGooglePayHandler = { googlePayResults += it }
    waitUntil("shopping screen") { currentDestination() == R.id.shoppingTripMainFragment && cart() != null }
    addItem("0003")

    // Price check on the cola from its card.
    fragment<ShoppingTripMainFragment>()!!.itemSelected(cart()!!.items.first())
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    view<ProductCardBottomSheet>(R.id.tripleDots).performClick()
    waitUntil("more options") { fragment<ProductCardAdditionalOptionsBottomSheet>() != null }
    (view<ProductCardAdditionalOptionsBottomSheet>(R.id.suggestedPriceField) as EditText).setText("4.99")
    view<ProductCardAdditionalOptionsBottomSheet>(R.id.requestPriceCheckButton).performClick()
    // The price-change action must carry 4.99, the value typed as the suggested price.
    waitUntil("price check") { cart()?.actions?.any { it.actionType == ActionType.price_change && it.suggestedPrice == 4.99 } == true }
    activity.onBackPressed()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }
    // The cart shows the suggested price for review, in place of the item's total.
    val colaRow = cartRow(1)
    assertEquals("$4.99", (colaRow.findViewById<android.widget.TextView>(R.id.itemPriceText)).text.toString())
    assertEquals(android.view.View.VISIBLE, colaRow.findViewById<android.view.View>(R.id.priceReviewText).visibility)

    // Tobacco from the categories: cigarettes, sent to the clerk as a help request.
    fragment<ShoppingTripMainFragment>()!!.rootCategorySelected(PLUObjectGroupSkip("Tobacco", arrayListOf(), "tobacco"))
    waitUntil("tobacco request") { fragment<TobaccoRequestFragment>() != null }
    view<TobaccoRequestFragment>(R.id.cigarettesLayout).performClick()
    // Waits until the brand spinner holds at least one brand before sending.
    waitUntil("tobacco brands") { fragment<TobaccoRequestDetailsFragment>()?.let { (view<TobaccoRequestDetailsFragment>(R.id.tobaccoBrandSpinner) as Spinner).count > 0 } == true }
    view<TobaccoRequestDetailsFragment>(R.id.sendTobaccoRequestButton).performClick()
    waitUntil("sent to the clerk") { fragment<TobaccoRequestSentToClerkBottomSheetAlert>() != null }
    // The clerk request is recorded on the cart as a help action.
    assertTrue(cart()!!.actions.any { it.actionType == ActionType.help })
    view<TobaccoRequestSentToClerkBottomSheetAlert>(R.id.continueShoppingButton).performClick()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }

    // The saved card chosen on the payments list stays chosen back on the cart, until it is
    // removed from the account elsewhere: then the cart no longer offers it.
    choosePaymentMethod(1, "Payment: visa 1111")
    // After the cards are removed on the backend, updatePaymentMethods must bring the cart label
    // back to Google Pay.
    backend.removePaymentMethods(EMAIL)
    SkipUISDK.updatePaymentMethods()
    waitUntil("Google Pay again") { (view<ShoppingTripMainFragment>(R.id.paymentMethodText) as TextView).text == "Payment: Google Pay" }

    // Google Pay, unpaid: the cart is shopping again and the host has the result.
    val pay = view<ShoppingTripMainFragment>(R.id.payButton) as Button
    // The same button starts all three payments.
    pay.performClick()
    // No payment data has been set yet, so Google Pay answers RESULT_CANCELED; the cart must go
    // back to ACTIVE after exactly one tenderSkipCart call to the host.
    waitUntil("Google Pay answered") { googlePayResults.isNotEmpty() }
    assertEquals(Activity.RESULT_CANCELED, googlePayResults[0].resultCode)
    waitUntil("cart unreadied") { cart()?.status == SkipCartStatus.ACTIVE && hostCalls.count { it.startsWith("tenderSkipCart") } == 1 }

    // Google Pay, paid, but the store turns the tender down: the error shows and the host gets
    // nothing yet.
    Wallet.setStandInPaymentData("{\"paymentMethodData\":{\"type\":\"CARD\"}}")
    // Only the next tender is refused, so the third payment goes through.
    backend.refuseNextTender()
    pay.performClick()
    waitUntil("tender refused") { fragment<ErrorAlertSkip>() != null }
    view<ErrorAlertSkip>(R.id.errorButton).performClick()
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }
    // A refused tender adds no result: the list still holds only the cancelled one.
    assertEquals(1, googlePayResults.size)

    // Paid again: tendered, then the host gets the payment data, once.
    pay.performClick()
    // The order-complete sheet shows once the cart is tendered, and the paid result may arrive
    // after it, hence the separate wait.
    waitUntil("order complete") { fragment<OrderCompleteBottomSheet>() != null }
    assertEquals(SkipCartStatus.TENDERED, cart()!!.status)
    waitUntil("paid result") { googlePayResults.size == 2 }
    assertEquals(Activity.RESULT_OK, googlePayResults[1].resultCode)
    // The data handed to the host must give back the same JSON that Google Pay returned.
    assertEquals("{\"paymentMethodData\":{\"type\":\"CARD\"}}", PaymentData.getFromIntent(googlePayResults[1].data!!)!!.toJson())
    // FreshCo's confetti is off: none falls on the order-complete screen.
    val konfetti = view<OrderCompleteBottomSheet>(R.id.konfettiView) as nl.dionsegijn.konfetti.KonfettiView
    // Gives confetti two seconds to start, swallowing the timeout, before checking that none is
    // playing.
    runCatching { waitUntil("confetti", 2_000) { konfetti.isActive() } }
    assertTrue(!konfetti.isActive())
    // Still two results after that wait, so the paid result was delivered only once.
    assertEquals(2, googlePayResults.size)
  }
}
