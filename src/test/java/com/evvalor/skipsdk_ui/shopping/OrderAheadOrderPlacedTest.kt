/*
 * Drives one order-ahead trip through the real screens, from choosing curbside with a newly added
 * vehicle to the status sheet after payment. After the vehicle is added, the test checks the
 * cart's order-ahead info, then scans and confirms one item and pays. After payment, the status
 * sheet follows a pushed preparation status, the shopper's arrival and the parking detail. Each
 * step clicks views on the fragment currently shown and then polls with waitUntil until
 * navigation, the stored cart or a view's text reaches the next state, so the steps only work in
 * this order. The app and the test share the stored cart, read through cart(), and the backend
 * that the test drives directly.
 */
package com.evvalor.skipsdk_ui.shopping

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.orderAhead.beginOrder.OrderAheadBeginOrderBottomSheet
import com.evvalor.skipsdk_ui.orderAhead.newVehicle.AddNewVehicleBottomSheet
import com.evvalor.skipsdk_ui.orderAhead.orderPlaced.CollectParkingDetailFragment
import com.evvalor.skipsdk_ui.orderAhead.orderPlaced.OrderAheadOrderPlacedStatusBottomSheet
import com.evvalor.skipsdk_ui.shopping.alerts.DismissOrderAheadConfirmationAlert
import com.evvalor.skipsdk_ui.shopping.productCard.ProductCardBottomSheet
import model.CustomerLocationStatusSkip
import model.SkipCartStatus
import model.SkipOrderType
import model.SkipSDKShoppingTripType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Order ahead: curbside with a new vehicle starts an order-ahead cart for that vehicle; the order is
 * placed, the store's progress reaches the status screen through the shopper's socket, the shopper
 * says "I'm here" and where they parked, then leaving the status screen asks for confirmation.
 */
@RunWith(RobolectricTestRunner::class)
class OrderAheadOrderPlacedTest : ShoppingTripTestBase() {
  /**
   * Overrides the base class's default trip type, so the launch opens on the begin-order sheet
   * instead of the shopping screen.
   */
  override fun launchTripType() = SkipSDKShoppingTripType.order_ahead

  @Test
  fun placeCurbsideOrderThenArriveAndPark() {
    waitUntil("begin order") { currentDestination() == R.id.orderAheadBeginOrderBottomSheet }
    view<OrderAheadBeginOrderBottomSheet>(R.id.curbsideButtonLayout).performClick()
    val vehicles = view<OrderAheadBeginOrderBottomSheet>(R.id.vehicleOptionsRV) as RecyclerView
    waitUntil("vehicles") { vehicles.adapter?.itemCount == 1 }
    // A RecyclerView creates view holders only when laid out, so it is measured with zero
    // (unspecified) specs and laid out at 1000 by 1000; without this the lookup on the next line
    // returns null and the !! throws.
    vehicles.measure(0, 0); vehicles.layout(0, 0, 1000, 1000)
    vehicles.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    waitUntil("new vehicle") { fragment<AddNewVehicleBottomSheet>() != null }
    // Picks the body type and the color; the color picked here is the one the cart's curbside info
    // later reports as blue.
    listOf(R.id.suvLayout, R.id.blueLayout).forEach { view<AddNewVehicleBottomSheet>(it).performClick() }
    (view<AddNewVehicleBottomSheet>(R.id.makeModelField) as EditText).setText("Honda Pilot")
    // Continue and then the one-time choice close the sheet and return to begin-order, which only
    // then shows its ready-to-go layout.
    listOf(R.id.continueButton, R.id.oneTimeButton).forEach { view<AddNewVehicleBottomSheet>(it).performClick() }
    waitUntil("ready to go") { view<OrderAheadBeginOrderBottomSheet>(R.id.readyToGoLayout).visibility == View.VISIBLE }
    view<OrderAheadBeginOrderBottomSheet>(R.id.beginOrderButton).performClick()
    waitUntil("shopping screen") { currentDestination() == R.id.shoppingTripMainFragment && cart() != null }
    // Both !! require that the cart exists and carries order-ahead info; a null fails the test
    // with an exception rather than an assertion message.
    val info = cart()!!.orderAheadInfo!!
    assertEquals(SkipOrderType.CURBSIDE, info.orderType)
    // The typed text, split at its space, comes back as make and model, and the color from the
    // tapped color, all compared as one three-item list.
    assertEquals(listOf("blue", "Honda", "Pilot"), info.curbside.let { listOf(it?.carColor, it?.carMake, it?.carModel) })

    // Scans through the view model directly, without the scan screen; the product card it opens
    // must still be confirmed before the item is in the cart.
    shoppingViewModel.scanItem("0002")
    waitUntil("product card") { fragment<ProductCardBottomSheet>() != null }
    view<ProductCardBottomSheet>(R.id.confirmButton).performClick()
    waitUntil("bread in the cart") { cart()?.items?.any { it.upc == "0002" } == true }
    waitUntil("back to the cart") { currentDestination() == R.id.shoppingTripMainFragment }

    // Paying an order-ahead cart tenders it and opens the placed-status sheet, whose first text
    // says the order is confirmed.
    view<ShoppingTripMainFragment>(R.id.payButton).performClick()
    waitUntil("order placed") { fragment<OrderAheadOrderPlacedStatusBottomSheet>() != null }
    assertEquals(SkipCartStatus.TENDERED, cart()!!.status)
    // A lambda rather than a value, so each call rereads the text view and waitUntil can poll it
    // while pushes change it.
    val statusText = { (view<OrderAheadOrderPlacedStatusBottomSheet>(R.id.orderStatusText) as TextView).text.toString() }
    assertEquals(activity.getString(R.string.skip_mco_your_order_is_confirmed), statusText())

    // The store starts preparing; the backend pushes the cart on the shopper's socket.
    val placed = cart()!!
    // Waits until the app has joined the channel for this customer id, so the push below is not
    // sent before the app listens.
    waitUntil("the shopper's channel joined") { backend.socket.joined(placed.customerId!!) }
    backend.setPreparationStatus(placed.id, "preparing")
    // The extra argument caps the wait at 1_000, read by the label as one second, so the text must
    // change promptly after the push.
    waitUntil("preparing, within a second of the push", 1_000) { statusText() == activity.getString(R.string.skip_mco_preparing_your_order) }

    // The action button first offers the arrival action; clicking it must set the cart's customer
    // location status to at_store.
    val imHere = view<OrderAheadOrderPlacedStatusBottomSheet>(R.id.actionButton) as Button
    assertEquals(activity.getString(R.string.skip_mco_i_have_arrived_at_the_store), imHere.text.toString())
    imHere.performClick()
    waitUntil("arrived") { cart()?.orderAheadInfo?.customerLocationStatus == CustomerLocationStatusSkip.at_store }

    // Curbside: where the shopper parked, then shown on the parked row.
    waitUntil("parking detail") { fragment<CollectParkingDetailFragment>() != null }
    (view<CollectParkingDetailFragment>(R.id.parkingDetailField) as EditText).setText("Row C, spot 14")
    // Saving the typed parking detail closes this fragment and sends the detail to the status
    // sheet's parked row.
    view<CollectParkingDetailFragment>(R.id.saveParkingDetailButton).performClick()
    // endsWith, because the parked row shows the typed detail after text of its own.
    waitUntil("parked row") { (view<OrderAheadOrderPlacedStatusBottomSheet>(R.id.arrivedAtStoreCompletedActionText) as TextView).text.endsWith("Row C, spot 14") }
    // Once parked, the same action button switches to showing the receipt.
    waitUntil("receipt instructions") { (view<OrderAheadOrderPlacedStatusBottomSheet>(R.id.actionButton) as Button).text == activity.getString(R.string.skip_mco_show_receipt) }

    // Leaving the status sheet asks first: the down arrow opens a confirmation, and resuming keeps
    // the status sheet as the destination.
    view<OrderAheadOrderPlacedStatusBottomSheet>(R.id.downArrowBackButton).performClick()
    waitUntil("dismiss confirmation") { fragment<DismissOrderAheadConfirmationAlert>() != null }
    view<DismissOrderAheadConfirmationAlert>(R.id.resumeShoppingButton).performClick()
    waitUntil("back to the status") { currentDestination() == R.id.orderAheadOrderPlacedStatusBottomSheet }
  }
}
