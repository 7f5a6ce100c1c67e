/*
 * Base for the onboarding tests: open launches the SDK UI with a config and keeps the started
 * activity, and every other helper reads views from the fragment the nav host is showing. tap and
 * type act on a view and then wait, so the next step sees the screen after the action. open, often
 * called through openLogin, must run before any other helper, since activity is lateinit.
 * assertSignedIn waits for the stored shopper and the stores map, then checks the stored email,
 * token and sign-in method.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipRobolectricTest
import com.evvalor.skipsdk_ui.SkipSDKActivity
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.SkipSDKConfig
import model.SkipSignInMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull

/**
 * Drives the onboarding screens of the SDK activity as a user does: taps views and types text,
 * then waits for the screen the app moves to.
 */
abstract class OnboardingScreens : SkipRobolectricTest() {
  internal lateinit var activity: SkipSDKActivity

  fun open(config: SkipSDKConfig) {
    SkipUISDK.launchSkip(app, config)
    activity = startedActivity().get()
    // screen() needs a non-null current destination, so open returns only once the nav controller
    // has one.
    waitUntil("the first screen") { activity.getNavController().currentDestination != null }
  }

  /** The resource name of the current destination. */
  fun screen(): String = activity.resources.getResourceEntryName(activity.getNavController().currentDestination!!.id)

  /**
   * primaryNavigationFragment of the nav host's child manager is the fragment of the current
   * destination; the !! fails the test when none is shown.
   */
  fun fragment(): Fragment =
    (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

  /**
   * Views are looked up only within the current fragment, so an id used on several screens
   * resolves to the one on screen.
   */
  fun view(id: Int): View = fragment().requireView().findViewById(id)

  fun tap(id: Int) {
    view(id).performClick()
    waitUntil("the tap to settle") { true }
  }

  fun type(id: Int, text: String) {
    (view(id) as EditText).setText(text)
    waitUntil("the text to settle") { true }
  }

  /**
   * The wait message records the screen actually shown, and runCatching keeps building that
   * message from throwing while no destination exists yet.
   */
  fun waitForScreen(name: String) = waitUntil("screen $name (at ${runCatching { screen() }.getOrNull()})") { screen() == name }

  /** Launches with no host user and opens the login screen from the router. */
  fun openLogin() {
    open(config())
    tap(R.id.continueButton)
    waitForScreen("onboardingstartupfragmentskip")
  }

  /** The shopper is stored with its token and the activity moved on to the stores map. */
  fun assertSignedIn(email: String, method: SkipSignInMethod) {
    waitUntil("a stored shopper") { SkipSDK.getShopper() != null }
    waitForScreen("storesMapFragmentSkip")
    assertEquals(email, SkipSDK.getShopper()!!.email)
    // The stored authentication must exist with a token and the method used, not only the shopper.
    val authentication = SkipSDK.database.getSkipAuthentication()
    assertNotNull(authentication!!.token)
    assertEquals(method, authentication.signInMethod)
  }
}

/** The value a view model's replayed flow holds now. */
fun <T> CFlow<T>.now(): T = runBlocking { first() }
