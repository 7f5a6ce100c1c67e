/*
 * Sets up each shopping-screen test: it shifts the default time zone so local time is noon, signs
 * in, accepts terms, sets a fixed location and launches the SDK activity. After the test it
 * restores the time zone. Subclasses choose the trip type, store, retailer and wallets by
 * overriding the open members, which startSkip reads at launch. The helpers look into the nav host
 * for the current destination, the topmost shown fragment of a type, a view in it and a laid-out
 * cart row, and read the cart from the SDK database.
 */
package com.evvalor.skipsdk_ui.shopping

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipRobolectricTest
import com.evvalor.skipsdk_ui.SkipSDKActivity
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import model.SkipSDKLaunchType
import model.SkipSDKShoppingTripType
import model.SkipSDKUser
import org.junit.After
import org.junit.Before

/**
 * Signs Jane in and opens Skip for FreshCo Downtown (store 1) the way the host app does, standing
 * in the store.
 */
abstract class ShoppingTripTestBase : SkipRobolectricTest() {
  /**
   * Set by startSkip; reading it before that step throws.
   */
  internal lateinit var activity: SkipSDKActivity

  private var timeZone: java.util.TimeZone? = null

  /**
   * Passed into the launch config; empty unless a subclass overrides it.
   */
  protected open val wallets: List<SkipSDKPaymentMethod> = emptyList()

  @Before
  fun startSkip() {
    // Store hours are read on the device clock: noon there, whatever the time of the run.
    timeZone = java.util.TimeZone.getDefault()
    // The offset 12 - utcHour puts the local hour at noon: at 09 UTC the zone becomes +3, at 23
    // UTC it becomes -11, always within ZoneOffset's range; minutes are left as they are.
    val utcHour = java.time.LocalTime.now(java.time.ZoneOffset.UTC).hour
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - utcHour)))
    // These steps all come before launchSkip, so the launch starts from a signed-in shopper with
    // terms accepted and a known location.
    signIn()
    SettingsViewModel().acceptTermsAndConditions()
    SkipSDK.lastKnownLocation.value = LatLngSkip(44.9778, -93.265)
    SkipUISDK.launchSkip(app, config(
      SkipSDKLaunchType.store(storeId, retailerId, launchTripType()), SkipSDKUser("Jane", "Doe", EMAIL, "+15555550100"), wallets = wallets
    ))
    activity = startedActivity().get()
  }

  /**
   * Read inside startSkip, so a subclass override takes effect for the launch.
   */
  protected open val storeId = 1
  protected open val retailerId = 1

  protected open fun launchTripType() = SkipSDKShoppingTripType.scan_and_go

  @After
  fun restoreTimeZone() {
    java.util.TimeZone.setDefault(timeZone)
  }

  /**
   * Fetched on each access through the activity's ViewModelProvider, which returns the one
   * instance held for that activity.
   */
  protected val shoppingViewModel: ShoppingViewModel
    get() = ViewModelProvider(activity).get(ShoppingViewModel::class.java)

  private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

  protected fun currentDestination(): Int? = navHost().navController.currentDestination?.id

  /**
   * lastOrNull keeps the most recently added fragment of that type whose view exists, skipping
   * ones already torn down; null when none is shown.
   */
  protected inline fun <reified F : Fragment> fragment(): F? = navHostFragments().filterIsInstance<F>().lastOrNull { it.view != null }

  protected fun navHostFragments(): List<Fragment> = navHost().childFragmentManager.fragments

  /**
   * Throws when no such fragment is shown, so callers wait for the fragment first.
   */
  protected inline fun <reified F : Fragment> view(id: Int): View = fragment<F>()!!.requireView().findViewById(id)

  /**
   * A row of the cart list on the shopping screen, laid out once the list has it.
   */
  protected fun cartRow(position: Int): View {
    val cartRV = view<ShoppingTripMainFragment>(R.id.cartRV) as androidx.recyclerview.widget.RecyclerView
    waitUntil("cart row $position") {
      // Measures and lays out again on every poll, because holders exist only for laid-out rows
      // and rows can arrive after the first attempt.
      cartRV.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
      cartRV.layout(0, 0, 1080, 4000)
      cartRV.findViewHolderForAdapterPosition(position) != null
    }
    return cartRV.findViewHolderForAdapterPosition(position)!!.itemView
  }

  /**
   * Null until shopping trip data is stored in the SDK database.
   */
  protected fun cart() = SkipSDK.database.getShoppingTripData()?.cart
}
