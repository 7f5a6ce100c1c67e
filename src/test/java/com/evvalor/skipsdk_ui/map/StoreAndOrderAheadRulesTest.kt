/*
 * Checks the store and order-ahead rules directly on view models and helpers, without launching
 * the activity; only the nearby-stores test reaches the backend. Each test starts signed out with
 * the last known location at one fixed point, and stores are built at that point or one degree
 * away to test range. Every built store has the same hours on all seven days, either open all day
 * or opening two hours after the current hour, so the results do not depend on the weekday or the
 * time of the run. The step tests read the current step after every call, so each call's effect is
 * checked before the next call is made.
 */
package com.evvalor.skipsdk_ui.map

import android.os.Looper
import android.widget.TextView
import com.evvalor.skipsdk_ui.SkipRobolectricTest
import com.evvalor.skipsdk_ui.helpers.showOpenHoursForHours
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadAddVehicleViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadAddVehicleViewModel.AddNewVehicleStep
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadBeginOrderViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadBeginOrderViewModel.OrderAheadBeginningStep
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip.StoreShoppingButtonState
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.OrderAheadOrderTypeCurbsideRequestBody
import model.OrderAheadOrderTypePickupRequestBody
import model.OrderAheadVehicle
import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType
import model.SkipHours
import model.SkipOrderType
import model.SkipPriceOverride
import model.SkipStore
import model.SkipStoreHours
import model.SkipStoreOrderType
import model.SkipStoreStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The rules behind the store and order-ahead screens: hours, button states, order-ahead steps and
 * request bodies, and when the nearby stores are fetched again.
 */
class StoreAndOrderAheadRulesTest : SkipRobolectricTest() {
    companion object {
        /**
         * The point every test treats as the shopper's location and as the default store position.
         */
        private val HERE = LatLngSkip(44.9778, -93.265)

        /**
         * Passes end before start to SkipHours, and reuses one SkipHours for all seven days so the
         * weekday never matters.
         */
        private fun week(start: String, end: String) = SkipHours(end, start).let { SkipStoreHours(it, it, it, it, it, it, it) }

        /**
         * Open from midnight to 23:59, which the hours text renders as 12:00 AM - 11:59 PM.
         */
        private val OPEN = week("00:00", "23:59")

        /** Opens two hours from now, for an hour. */
        private val CLOSED: SkipStoreHours
            get() {
                // A getter, so every read recomputes from the clock. Hours are not zero-padded, so
                // at 7:xx this gives 9:00 to 10:00. At 22:xx the start wraps to 0 and the end to
                // 1, giving 0:00 to 1:00.
                val start = LocalTime.now().hour.plus(2) % 24
                return week("$start:00", "${(start + 1) % 24}:00")
            }

        /**
         * Store 1 uses the given hours as its store, order-ahead and curbside hours alike; types
         * are the order types it offers, and the position is stored as floats.
         */
        private fun store(hours: SkipStoreHours?, types: List<SkipStoreOrderType>, at: LatLngSkip = HERE) = SkipStore(
            address = "100 Main St", allowedTokenIssuer = listOf(), checkpoint = false, city = "Riverton", id = 1,
            latitude = at.latitude.toFloat(), longitude = at.longitude.toFloat(), orderAheadHours = hours, orderTypes = types,
            priceOverride = SkipPriceOverride.disabled, retailerName = "FreshCo", retailerId = 1, status = SkipStoreStatus.active,
            storeHours = hours, curbsideHours = hours, timezone = "America/Chicago"
        )
    }

    @Before
    fun atTheStore() {
        // SDK state lives for the whole JVM, so signing out clears any shopper left by an earlier
        // test.
        SkipSDK.logoutOfSkip()
        // Range in these tests is measured from here: a store at HERE is in range, and one a
        // degree north is not.
        SkipSDK.lastKnownLocation.value = HERE
    }

    /** Runs the main looper for a while, letting any fetch that was started finish. */
    private fun idleFor(millis: Long) {
        // Unlike waitUntil, this has no condition and always runs for the full time, so a test can
        // show that something did not happen.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun openHoursShowTodayWhileOpenAndTheNextOpeningWhenClosed() {
        val text = TextView(app)
        showOpenHoursForHours(OPEN, text)
        // An open store shows today's span in 12-hour form.
        assertEquals("Open today 12:00 AM - 11:59 PM", text.text.toString())

        val closed = CLOSED
        showOpenHoursForHours(closed, text)
        // Rebuilds the expected 12-hour opening time from the start hour: 0 gives 12:00 AM, 12
        // gives 12:00 PM and 14 gives 2:00 PM.
        val start = closed.monday.startTime.substringBefore(":").toInt()
        val amPm = "${if (start % 12 == 0) 12 else start % 12}:00 ${if (start < 12) "AM" else "PM"}"
        assertEquals("Closed now · opens at $amPm", text.text.toString())
    }

    @Test
    fun buttonStatesFollowHoursRangeAndOrderTypes() {
        val viewModel = StoreViewModelSkip()
        // One degree of latitude north of HERE, roughly 69 miles away, which is out of range.
        val far = LatLngSkip(45.9778, -93.265)

        // Scan & Go is available in an open, in-range store even when the store offers no order
        // types.
        assertEquals(StoreShoppingButtonState.AvailableScanNGo, viewModel.getScanNGoButtonType(store(OPEN, listOf())))
        assertEquals(StoreShoppingButtonState.UnavailableScanNGoRange, viewModel.getScanNGoButtonType(store(OPEN, listOf(), far)))
        // Closed wins over out of range.
        assertEquals(StoreShoppingButtonState.UnavailableScanNGoHours, viewModel.getScanNGoButtonType(store(CLOSED, listOf(), far)))

        // The CURBSIDE type maps to the PickUp state and PICKUP maps to CarryOut; a store offering
        // both gets AvailableOrderAhead.
        assertEquals(StoreShoppingButtonState.AvailablePickUp, viewModel.getOrderAheadButtonType(store(OPEN, listOf(SkipStoreOrderType.CURBSIDE))))
        assertEquals(StoreShoppingButtonState.AvailableCarryOut, viewModel.getOrderAheadButtonType(store(OPEN, listOf(SkipStoreOrderType.PICKUP))))
        assertEquals(StoreShoppingButtonState.AvailableOrderAhead,
            viewModel.getOrderAheadButtonType(store(OPEN, listOf(SkipStoreOrderType.PICKUP, SkipStoreOrderType.CURBSIDE))))
        // A closed pickup-only store keeps the carry-out variant of the unavailable state.
        assertEquals(StoreShoppingButtonState.UnavailableCarryOutHours, viewModel.getOrderAheadButtonType(store(CLOSED, listOf(SkipStoreOrderType.PICKUP))))
        // Drive-thru with pickup still counts as order ahead, and far away it becomes the
        // order-ahead range state.
        assertEquals(StoreShoppingButtonState.UnavailableOrderAheadRange,
            viewModel.getOrderAheadButtonType(store(OPEN, listOf(SkipStoreOrderType.PICKUP, SkipStoreOrderType.DRIVE_THRU), far)))
    }

    @Test
    fun beginOrderStepsAndRequestBodies() = runBlocking {
        val viewModel = OrderAheadBeginOrderViewModel()
        // A new view model starts at ChoosePickupMethod.
        assertEquals(OrderAheadBeginningStep.ChoosePickupMethod, viewModel.beginOrderAheadStep.first())

        viewModel.orderAheadTypeSelected(SkipOrderType.CURBSIDE)
        // Curbside needs a vehicle, so the step moves to vehicle choice, and no request body
        // exists until a vehicle is chosen.
        assertEquals(OrderAheadBeginningStep.ChooseYourVehicle, viewModel.beginOrderAheadStep.first())
        assertNull(viewModel.orderAheadRequestBody)

        viewModel.selectedVehicle(OrderAheadVehicle(1, OrderAheadVehicleType.suv, OrderAheadVehicleColor.red, "Honda Pilot"))
        assertEquals(OrderAheadBeginningStep.ReadyToGo, viewModel.beginOrderAheadStep.first())
        // The curbside body takes the colour and type from the vehicle and splits its
        // make-and-model string at the space into make and model. Both body types carry -1 in the
        // same numeric field.
        assertEquals(OrderAheadOrderTypeCurbsideRequestBody(OrderAheadVehicleColor.red, "Honda", "Pilot", OrderAheadVehicleType.suv, -1, SkipOrderType.CURBSIDE),
            viewModel.orderAheadRequestBody)

        // Going back and choosing PICKUP skips the vehicle step and replaces the curbside body
        // with a pickup body.
        viewModel.stepSelected(OrderAheadBeginningStep.ChoosePickupMethod)
        assertEquals(OrderAheadBeginningStep.ChoosePickupMethod, viewModel.beginOrderAheadStep.first())
        viewModel.orderAheadTypeSelected(SkipOrderType.PICKUP)
        assertEquals(OrderAheadBeginningStep.ReadyToGo, viewModel.beginOrderAheadStep.first())
        assertEquals(OrderAheadOrderTypePickupRequestBody(-1, SkipOrderType.PICKUP), viewModel.orderAheadRequestBody)
    }

    @Test
    fun addVehicleStepsBackAndSave() = runBlocking {
        val viewModel = OrderAheadAddVehicleViewModel()
        viewModel.vehicleTypeSelect(OrderAheadVehicleType.van)
        viewModel.vehicleColorSelected(OrderAheadVehicleColor.green)
        // Choosing a type and then a colour leads straight to the make-and-model step.
        assertEquals(AddNewVehicleStep.AddMakeAndModel, viewModel.addVehicleCurrentStep.first())
        viewModel.backPressed()
        assertEquals(AddNewVehicleStep.ChooseVehicleColor, viewModel.addVehicleCurrentStep.first())
        // Going back moves one step, and nothing is created while the vehicle is incomplete.
        assertNull(viewModel.maybeGetNewlyCreatedVehicle())

        // A second colour choice overrides the first.
        viewModel.vehicleColorSelected(OrderAheadVehicleColor.gold)
        viewModel.submitMakeAndModel(" Ford Transit ")
        assertEquals(AddNewVehicleStep.SaveOrOneTimeUse, viewModel.addVehicleCurrentStep.first())
        viewModel.saveVehicleAsFavorite()
        val saved = SkipSDK.database.getAllOrderAheadVehicles().last()
        assertEquals(OrderAheadVehicleType.van to OrderAheadVehicleColor.gold, saved.type to saved.color)
        // The saved make and model has its surrounding spaces trimmed; the test reads the last
        // stored vehicle as the one just saved.
        assertEquals("Ford Transit", saved.makeAndModel)

        // resetSelection goes back to the first step.
        viewModel.resetSelection()
        assertEquals(AddNewVehicleStep.ChooseVehicleType, viewModel.addVehicleCurrentStep.first())
    }

    @Test
    fun nearbyStoresAreFetchedAgainOnlyAfterMovingAtLeastATwentiethOfAMile() {
        val viewModel = StoreViewModelSkip()
        viewModel.getNearbyStores()
        // Waits for the first fetch to fill the store table.
        waitUntil("first fetch") { SkipSDK.database.allStores.isNotEmpty() }

        // Emptying the table turns it into a signal: it fills again only if a new fetch happens.
        SkipSDK.database.removeAllStores()
        // About 0.02 miles north.
        SkipSDK.lastKnownLocation.value = LatLngSkip(HERE.latitude + 0.0003, HERE.longitude)
        // 0.0003 degrees of latitude × 69 miles ≈ 0.02 miles, which is under the 0.05-mile
        // threshold, so this call must not fetch.
        viewModel.getNearbyStores()
        // idleFor rather than waitUntil, because the table has to stay empty for the whole second.
        idleFor(1_000)
        assertTrue(SkipSDK.database.allStores.isEmpty())

        // About 0.1 miles north.
        SkipSDK.lastKnownLocation.value = LatLngSkip(HERE.latitude + 0.0015, HERE.longitude)
        // 0.0015 × 69 ≈ 0.10 miles, past a twentieth of a mile, so this call fetches again and the
        // table refills.
        viewModel.getNearbyStores()
        waitUntil("fetch after moving") { SkipSDK.database.allStores.isNotEmpty() }
    }
}
