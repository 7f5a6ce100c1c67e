package com.evvalor.skipsdk_ui.shopping

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipSDKActivity
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKCallbacks
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import kotlinx.coroutines.runBlocking
import model.SkipIntroFeature
import model.SkipIntroType
import model.SkipSDKConfig
import model.SkipSDKEnvironment
import model.SkipSDKLaunchType
import model.SkipSDKShopperType
import model.SkipSDKShoppingTripType
import model.SkipSDKStartCartResponse
import model.SkipSDKUser
import model.SkipSDKWalletType
import model.SkipSignInMethod
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.SkipBackendStandIn

/**
 * Starts the backend stand-in, signs Jane in and opens Skip for FreshCo Downtown (store 1) the
 * way the host app does, standing in the store.
 */
abstract class ShoppingTripTestBase {
  protected lateinit var backend: SkipBackendStandIn
  internal lateinit var activity: SkipSDKActivity
  protected val tenderedByHost = mutableListOf<Int>()
  protected val collectedInput = mutableListOf<SkipSDKPaymentMethod>()

  private var timeZone: java.util.TimeZone? = null

  protected open val wallets: List<SkipSDKPaymentMethod> = emptyList()

  protected open fun tenderSkipCart(cartID: Int, paymentMethod: SkipSDKPaymentMethod, total: String) {
    tenderedByHost += cartID
  }

  @Before
  fun startSkip() {
    // Store hours are read on the device clock: noon there, whatever the time of the run.
    timeZone = java.util.TimeZone.getDefault()
    val utcHour = java.time.LocalTime.now(java.time.ZoneOffset.UTC).hour
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - utcHour)))
    backend = SkipBackendStandIn()
    System.setProperty("skip.baseUrl", backend.start())
    System.setProperty("skip.apiKey", "skip-standin-key")
    val app = RuntimeEnvironment.getApplication() as Application
    val api = SkipKoinComponent.start().get<SkipApiInterface>()
    runBlocking {
      val login = api.loginWithPassword("jane@example.com", "skip-pass-1")
      SkipSDK.updateLocalShopper(login, "jane@example.com:skip-pass-1".encodeBase64(), SkipSignInMethod.password)
    }
    SettingsViewModel().acceptTermsAndConditions()
    SkipSDK.lastKnownLocation.value = LatLngSkip(44.9778, -93.265)

    val callbacks = object : SkipSDKCallbacks {
      override fun startSkipCart(storeID: Int, completionHandler: (cartResponse: SkipSDKStartCartResponse) -> Unit) {}
      override fun tenderSkipCart(cartID: Int, paymentMethod: SkipSDKPaymentMethod, total: String) =
        this@ShoppingTripTestBase.tenderSkipCart(cartID, paymentMethod, total)
      override fun collectRequiredUserInputForPaymentMethod(rootView: AppCompatActivity, paymentMethod: SkipSDKPaymentMethod) {
        collectedInput += paymentMethod
      }
      override fun addNewPaymentMethodCalledFromSkipExperience() {}
      override fun skipWillClose(shopperCheckedOut: Boolean) {}
    }
    val config = SkipSDKConfig(
      SkipSDKLaunchType.store(storeId, retailerId, launchTripType()),
      SkipIntroType.custom("Mobile Checkout", listOf(SkipIntroFeature("Scan & Go", "Self Checkout in-store")), "Scan, pay and skip the line"),
      SkipSDKUser("Jane", "Doe", "jane@example.com", "+15555550100"),
      SkipSDKWalletType.skip_wallet,
      wallets,
      null,
      SkipSDKShopperType.skip_shopper,
      SkipSDKEnvironment.production,
      callbacks
    )
    SkipUISDK.launchSkip(app, config)
    val intent = shadowOf(app).nextStartedActivity
    activity = Robolectric.buildActivity(SkipSDKActivity::class.java, intent).setup().get()
  }

  protected open val storeId = 1
  protected open val retailerId = 1

  protected open fun launchTripType() = SkipSDKShoppingTripType.scan_and_go

  @After
  fun stopSkip() {
    backend.stop()
    java.util.TimeZone.setDefault(timeZone)
  }

  protected val shoppingViewModel: ShoppingViewModel
    get() = ViewModelProvider(activity).get(ShoppingViewModel::class.java)

  private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

  protected fun currentDestination(): Int? = navHost().navController.currentDestination?.id

  protected inline fun <reified F : Fragment> fragment(): F? = navHostFragments().filterIsInstance<F>().lastOrNull { it.view != null }

  protected fun navHostFragments(): List<Fragment> = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
    .childFragmentManager.fragments

  protected inline fun <reified F : Fragment> view(id: Int): View = fragment<F>()!!.requireView().findViewById(id)

  /**
   * Runs the main looper until the condition holds; network answers arrive meanwhile.
   */
  protected fun waitFor(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(20)
    }
    val error = fragment<com.evvalor.skipsdk_ui.shopping.alerts.ErrorAlertSkip>()?.view?.findViewById<android.widget.TextView>(R.id.errorMessage1)?.text
    throw AssertionError("Timed out waiting for $what (at ${currentDestination()?.let { activity.resources.getResourceEntryName(it) }}, cart ${cart()?.status}, error $error, fragments ${navHostFragments().map { it.javaClass.simpleName }})")
  }


  /**
   * A row of the cart list on the shopping screen, laid out.
   */
  protected fun cartRow(position: Int): View {
    val cartRV = view<ShoppingTripMainFragment>(R.id.cartRV) as androidx.recyclerview.widget.RecyclerView
    cartRV.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    cartRV.layout(0, 0, 1080, 4000)
    return cartRV.findViewHolderForAdapterPosition(position)!!.itemView
  }

  protected fun cart() = SkipSDK.database.getShoppingTripData()?.cart
}
