/*
 * Drives whole launches through SkipSDKActivity against the backend. Each test starts signed in
 * with the terms accepted, launches either for one store or onto the stores map, and polls the
 * navigation destination or the shown fragment until the expected screen appears. Fixed
 * coordinates put the shopper at a store, near another, or far from all of them, and that decides
 * whether Scan & Go is allowed. Every activity controller built is kept and torn down after the
 * test. The map test uses settle, which jumps the main looper's clock past the map's debounce and
 * then gives background fetches real time to finish.
 */
package com.evvalor.skipsdk_ui.map

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipRobolectricTest
import com.evvalor.skipsdk_ui.SkipSDKActivity
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.runBlocking
import model.SkipSignInMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import zipline.twicedaily.rewards.startSkipExperienceWithShopperDetails

// Store 1 (FreshCo Downtown: carry out, curbside) and store 4 (QuickStop Lakeside: curbside) are
// open all day.
private val AT_STORE_1 = LatLngSkip(44.9778, -93.265)
/**
 * Where the shopper stands in the map test, so the nearby stores around it are loaded.
 */
private val AT_STORE_4 = LatLngSkip(45.01, -93.32)
/**
 * Far from every store, so a store launch here is out of range.
 */
private val FAR_AWAY = LatLngSkip(46.0, -94.5)

/**
 * A store launch after sign-in and finding a store, run through the activity against the
 * backend stand-in.
 */
class StoresAndOrderAheadTest : SkipRobolectricTest() {
    // Every controller opened, so closeScreens can take each through pause, stop and destroy.
    private val launched = mutableListOf<ActivityController<SkipSDKActivity>>()

    @Before
    fun signedInWithTermsAccepted() {
        // Signing out first clears whatever an earlier test left; the terms are accepted before
        // the login.
        SkipSDK.logoutOfSkip()
        SettingsViewModel().acceptTermsAndConditions()
        runBlocking {
            // Stores the shopper the same way the base signIn does; the wait below lasts until the
            // SDK's authentication holds a value.
            val response = SkipSDK.api.loginWithPassword(EMAIL, PASSWORD)
            SkipSDK.updateLocalShopper(response, "$EMAIL:$PASSWORD".encodeBase64(), SkipSignInMethod.password)
        }
        waitUntil("signed in") { SkipSDK.authentication.value != null }
    }

    @After
    fun closeScreens() = launched.forEach { it.pause().stop().destroy() }

    // region helpers

    private fun open(): SkipSDKActivity = startedActivity().also { launched += it }.get()

    private fun launchForStore(storeId: Int, retailerId: Int, methodType: String): SkipSDKActivity {
        // Launches through the host-facing entry point with fixed shopper details and the given
        // store and retailer ids; methodType goes last, and these tests pass scanAndGO.
        startSkipExperienceWithShopperDetails(app, callbacks, "Jane", "Doe", "+15555550100", EMAIL,
            storeId, retailerId, "M-1", "Rewards", "", "", "", methodType)
        return open()
    }

    private fun launchMap(): SkipSDKActivity {
        // The default config launches allSkip, which opens on the stores map.
        SkipUISDK.launchSkip(app, config())
        return open()
    }

    // Null until the nav graph has a destination, so waitUntil conditions that compare it simply
    // stay false until then.
    private fun SkipSDKActivity.destinationId() = getNavController().currentDestination?.id

    // Takes the newest fragment of the type whose view exists, so a fragment that is being removed
    // or not yet created is ignored.
    private fun <T : Fragment> SkipSDKActivity.shown(type: Class<T>): T? =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance(type).lastOrNull { it.view != null }

    /** Lets the map's debounce run out and whatever it started finish. */
    private fun settle() {
        // idleFor advances the looper's clock by 2 s and runs delayed tasks such as the debounce
        // at once; the real-time loop then gives background fetches a second to post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val end = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView creates view holders only during layout, so the list is measured at 1000
        // px wide (at most 4000 px tall) and laid out first; otherwise
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1000, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    // endregion

    @Test
    fun scanAndGoLaunchInAnOpenStoreStartsTheCartAndOpensTheShoppingScreen() {
        SkipSDK.lastKnownLocation.value = AT_STORE_1
        // The shopper is at store 1, which is open, so the Scan & Go launch starts a cart there.
        val activity = launchForStore(1, 1, "scanAndGO")

        waitUntil("screen") { activity.destinationId() == R.id.shoppingTripMainFragment }
        val cart = SkipSDK.getCurrentCart()
        assertEquals(1, cart.storeId)
        // The current cart belongs to store 1 and is not an order-ahead cart.
        assertFalse(cart.isOrderAheadCart())
    }

    @Test
    fun scanAndGoLaunchAwayFromTheStoreShowsNotAvailable() {
        SkipSDK.lastKnownLocation.value = FAR_AWAY
        val activity = launchForStore(1, 1, "scanAndGO")

        // Out of range, the launch ends on the not-available alert and no trip data is stored.
        waitUntil("screen") { activity.destinationId() == R.id.scanAndGoNotAvailableAlert }
        assertEquals(null, SkipSDK.database.getShoppingTripData())
    }

    @Test
    fun mapShowsNearbyStoresReloadsOnPanAndOpensStoreDetails() {
        // With location permission granted, the map screen shows stores instead of the location
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SkipSDK.lastKnownLocation.value = AT_STORE_4
        val activity = launchMap()
        waitUntil("screen") { activity.shown(StoresMapFragmentSkip::class.java) != null }
        val mapScreen = activity.shown(StoresMapFragmentSkip::class.java)!!
        val storesList = mapScreen.requireView().findViewById<RecyclerView>(R.id.storesListRV)!!
        val map = (mapScreen.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

        // The list and the markers fill separately, so the wait covers both.
        waitUntil("screen") { storesList.adapter!!.itemCount == 4 && map.markers.size >= 4 }
        assertTrue(map.markers.any { it.title == "Lakeview" })

        // Panning asks for the stores around the new centre once the map has been still for a
        // second; nothing else is fetching by then.
        settle()
        // Emptying the table once everything has settled means a later refill can only come from
        // the pan; the second settle and the empty check show that nothing else was still
        // fetching.
        SkipSDK.database.removeAllStores()
        settle()
        assertTrue(SkipSDK.database.allStores.isEmpty())
        // Moves the camera to a new centre at zoom 12; once the debounce runs out, stores around
        // it are requested.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(44.98, -93.27), 12f))
        settle()
        waitUntil("stores around the new centre") { SkipSDK.database.allStores.isNotEmpty() }
        settle()
        // After the refill, the list rows and the markers must match in number.
        assertEquals(storesList.adapter!!.itemCount, map.markers.size)

        // The nearest store comes first; its details show both buttons available.
        storesList.row(0).performClick()
        // The row click opens the details sheet for that store.
        waitUntil("screen") { activity.shown(StoreDetailsBottomSheetSkip::class.java) != null }
        val details = activity.shown(StoreDetailsBottomSheetSkip::class.java)!!
        // Waits until the Scan & Go button is enabled before reading its label.
        waitUntil("screen") { details.requireView().findViewById<Button>(R.id.scanAndGoButton)!!.isEnabled }
        assertEquals("Scan & Go", details.requireView().findViewById<Button>(R.id.scanAndGoButton)!!.text.toString())
        val orderAhead = details.requireView().findViewById<Button>(R.id.orderAheadButton)!!
        assertEquals("Pick Up", orderAhead.text.toString())
        assertTrue(orderAhead.isEnabled)
    }

    @Test
    fun mapWithoutLocationPermissionAsksForIt() {
        // No permission is granted here, unlike the map test, so the need-location sheet must
        // reach its collapsed state.
        val activity = launchMap()
        waitUntil("screen") { activity.shown(StoresMapFragmentSkip::class.java) != null }
        val sheet = activity.shown(StoresMapFragmentSkip::class.java)!!.requireView().findViewById<View>(R.id.needLocationBottomSheetSkip)!!
        waitUntil("screen") { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_COLLAPSED }
    }
}
