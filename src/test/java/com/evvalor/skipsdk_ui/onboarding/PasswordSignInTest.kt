/*
 * Signs in by email and password through the keyboard's done action, after a wrong password has
 * shown the error alert. Also checks that logging out closes an open SDK activity and clears the
 * stored and in-memory authentication. The logout test runs twice: with the activity destroyed,
 * the host must hear nothing, and with it live, exactly one close call.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import model.SkipSignInMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import zipline.twicedaily.rewards.logoutSkip

/** Sign-in with email and password (first: it relies on the sign-in observers), then logging out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PasswordSignInTest : OnboardingScreens() {

  /**
   * Submits through the done action, as the keyboard would, rather than a button.
   */
  private fun submit(password: String) {
    type(R.id.passwordTextField, password)
    (view(R.id.passwordTextField) as EditText).onEditorAction(EditorInfo.IME_ACTION_DONE)
  }

  @Test
  fun a_wrongPasswordShowsTheErrorAndTheRightOneSignsIn() {
    openLogin()
    type(R.id.emailTextField, EMAIL)
    submit("not-the-password")
    // A wrong password leads to the error alert and stores neither a shopper nor an
    // authentication.
    waitForScreen("errorAlertSkip")
    assertNull(SkipSDK.getShopper())
    assertNull(SkipSDK.database.getSkipAuthentication())

    // Popping the alert returns to the login screen, where the email is still typed, so only the
    // password is submitted again.
    activity.getNavController().popBackStack()
    waitForScreen("onboardingstartupfragmentskip")
    submit(PASSWORD)
    assertSignedIn(EMAIL, SkipSignInMethod.password)
  }

  @Test
  fun b_logoutClosesTheUiAndEmptiesTheStore() {
    signIn()
    SkipUISDK.launchSkip(app, config())
    // The activity is destroyed before logout, so there is no open UI to close.
    startedActivity().destroy()
    logoutSkip()
    // hostCalls stays empty: logoutSkip sends no close call for a UI already gone.
    assertEquals("a closed UI is not closed again", listOf<String>(), hostCalls)

    signIn()
    SkipUISDK.launchSkip(app, config())
    val activity = startedActivity().get()

    logoutSkip()

    assertTrue(activity.isFinishing)
    // With a live activity, logout finishes it and the host gets exactly one skipWillClose with
    // false.
    assertEquals(listOf("skipWillClose false"), hostCalls)
    assertNull(SkipSDK.getShopper())
    assertNull(SkipSDK.database.getSkipAuthentication())
    // The in-memory authentication is cleared as well as the stored one.
    assertNull(SkipSDK.authentication.value)
  }
}
