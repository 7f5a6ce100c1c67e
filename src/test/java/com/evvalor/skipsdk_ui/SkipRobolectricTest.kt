/*
 * Base class for the SDK's Robolectric tests. Before each test it makes sure the local backend
 * server is running and that its address and key are in system properties, then starts the SDK's
 * context provider, installs a config and starts Koin, in that order. A recording SkipSDKCallbacks
 * implementation appends one line per host call to hostCalls, so tests can assert on what the SDK
 * asked of the host; tenderSkipCart also hands the total to payOnHost, which subclasses may
 * override. Helpers sign in the seeded shopper, build the activity the SDK asked to start, pump
 * the main looper until a condition holds, collect visible texts and save screenshots.
 */
package com.evvalor.skipsdk_ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKCallbacks
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import java.io.File
import kotlinx.coroutines.runBlocking
import model.SkipAuthentication
import model.SkipIntroType
import model.SkipSDKConfig
import model.SkipSDKEnvironment
import model.SkipSDKLaunchType
import model.SkipSDKLoyaltyInfo
import model.SkipSDKShopperType
import model.SkipSDKStartCartResponse
import model.SkipSDKUser
import model.SkipSDKWalletType
import model.SkipShopperTokenInfo
import model.SkipSignInMethod
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import stubs.backend.SkipBackendStandIn

/**
 * Runs the SDK under Robolectric (the host) against the backend stand-in on this machine. Each test
 * class runs in its own JVM (surefire reuseForks=false), so the SDK's singletons start fresh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class SkipRobolectricTest {

  /** What the SDK handed back to the host through SkipSDKCallbacks. */
  val hostCalls = mutableListOf<String>()

  /**
   * Each call is recorded as its name followed by its key arguments, so assertions compare against
   * exact strings such as "skipWillClose false".
   */
  val callbacks = object : SkipSDKCallbacks {
    // completionHandler is never invoked, so the SDK gets no cart back from this host; tests can
    // only see that the request was made.
    override fun startSkipCart(storeID: Int, completionHandler: (cartResponse: SkipSDKStartCartResponse) -> Unit) {
      hostCalls += "startSkipCart $storeID"
    }
    override fun tenderSkipCart(cartID: Int, paymentMethod: SkipSDKPaymentMethod, total: String) {
      hostCalls += "tenderSkipCart $cartID $total"
      // payOnHost is a no-op here, so tendering only records the cart and total unless a subclass
      // overrides it.
      payOnHost(total)
    }
    override fun collectRequiredUserInputForPaymentMethod(rootView: AppCompatActivity, paymentMethod: SkipSDKPaymentMethod) {
      hostCalls += "collectRequiredUserInputForPaymentMethod ${paymentMethod.description}"
    }
    override fun addNewPaymentMethodCalledFromSkipExperience() {
      hostCalls += "addNewPaymentMethodCalledFromSkipExperience"
    }
    override fun skipWillClose(shopperCheckedOut: Boolean) {
      hostCalls += "skipWillClose $shopperCheckedOut"
    }
  }

  /** The host's own payment of a cart the SDK handed it to tender. */
  open fun payOnHost(total: String) {}

  /**
   * Fetched from Robolectric on every read, so it is always the application of the test that is
   * currently running.
   */
  val app: Application get() = RuntimeEnvironment.getApplication()

  @Before
  fun startSdk() {
    // Reading backend starts the server on first use and sets skip.baseUrl and skip.apiKey before
    // the provider, config and Koin below are set up.
    backend
    // Android starts the SDK's provider with the host's process; Robolectric leaves that to the test
    Robolectric.setupContentProvider(SkipSDKContextProvider::class.java)
    // Installs the default config (allSkip, skip_shopper, no user, no loyalty, no wallets) before
    // Koin starts.
    SkipSDKSettings.config = config()
    SkipKoinComponent.start()
  }

  /**
   * Every config shares a fixed custom intro, the single wallet type, the production environment
   * and the recording callbacks; tests vary only the launch type, user, loyalty, shopper type and
   * wallets.
   */
  fun config(
    launchType: SkipSDKLaunchType = SkipSDKLaunchType.allSkip,
    user: SkipSDKUser? = null,
    loyalty: SkipSDKLoyaltyInfo? = null,
    shopperType: SkipSDKShopperType = SkipSDKShopperType.skip_shopper,
    wallets: List<SkipSDKPaymentMethod> = listOf()
  ) = SkipSDKConfig(
    launchType, SkipIntroType.custom("Mobile Checkout", listOf(), "Scan, pay and skip the line"), user,
    SkipSDKWalletType.skip_wallet, wallets, loyalty, shopperType, SkipSDKEnvironment.production, callbacks
  )

  /**
   * Signs the seeded shopper in with the password as the login screen does, optionally with a token
   * that has expired, and returns the stored authentication.
   */
  fun signIn(expiredToken: Boolean = false): SkipAuthentication = runBlocking {
    // Logs in against the backend with the seeded credentials, the same call the password login
    // makes.
    val response = SkipSDK.api.loginWithPassword(EMAIL, PASSWORD)
    // With expiredToken, the server's token is replaced by one whose expiration is long past,
    // while the stored refresh credential below stays valid.
    val tokenInfo = if (expiredToken) SkipShopperTokenInfo("stale", "2001-01-01T00:00:00Z") else response.tokenInfo
    // The refresh credential is email:password Base64-encoded; MenuScreensTest reads the same
    // value back as refreshToken.
    SkipSDK.updateLocalShopper(response.copy(tokenInfo = tokenInfo), "$EMAIL:$PASSWORD".encodeBase64(), SkipSignInMethod.password)
    // Non-null asserted, so the test fails here if updateLocalShopper stored no authentication.
    SkipSDK.database.getSkipAuthentication()!!
  }

  /** Builds the activity that the last startActivity call asked for. */
  internal fun startedActivity(): ActivityController<SkipSDKActivity> {
    // nextStartedActivity consumes the recorded intent, so each launch is paired with exactly one
    // call to this method.
    val intent = shadowOf(app).nextStartedActivity
    // setup() runs create, start, postCreate, resume and visible, so the first screen is attached
    // when this returns.
    return Robolectric.buildActivity(SkipSDKActivity::class.java, intent).setup()
  }

  /** Runs the main looper until the condition holds; network calls run on other threads meanwhile. */
  fun waitUntil(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
    // Each round drains the main looper so work posted back from background threads runs, then
    // checks the condition, then sleeps 20 ms. With the 15 s default that is at most about 750
    // rounds before the timeout error, which names what was awaited.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
      Thread.sleep(20)
    }
  }

  /** The texts of the visible views, depth first. */
  fun visibleTexts(view: View): List<String> = when {
    // A hidden view contributes nothing, and neither do its children, because the recursion stops
    // here.
    view.visibility != View.VISIBLE -> listOf()
    // Children are visited in index order, which gives the depth-first order the tests compare
    // lists against.
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    // Buttons extend TextView, so their labels count too; labels that are blank or whitespace-only
    // are skipped.
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> listOf()
  }

  /** Draws the view into a PNG under target/. */
  fun screenshot(view: View, name: String): File {
    // A view that has not been laid out has zero size, and createBitmap rejects zero dimensions,
    // so each side is at least 1 pixel.
    val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // The path is relative to the working directory; use closes the stream even if compress
    // throws, and PNG ignores the quality value of 100.
    return File("target/$name.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
  }

  companion object {
    /**
     * Credentials of the shopper seeded on the backend; signIn and the Base64 refresh credential
     * are both built from them.
     */
    const val EMAIL = "jane@example.com"
    const val PASSWORD = "skip-pass-1"

    /**
     * Lazy in the companion, so the server is started once per JVM on first access and shared by
     * every test in the class.
     */
    val backend: SkipBackendStandIn by lazy {
      SkipBackendStandIn().also { server ->
        System.setProperty("skip.baseUrl", server.start())
        // start() returns the server's base URL; both properties are set before startSdk goes on
        // to the SDK setup.
        System.setProperty("skip.apiKey", "skip-standin-key")
      }
    }
  }
}
