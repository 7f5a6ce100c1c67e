/*
 * Signs in with Google: tapping the button starts an activity for result, whose intent action is
 * checked, then Robolectric's shadow delivers an OK result with an id_token to the activity. The
 * shopper must end up signed in with EMAIL and the google method.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.app.Activity
import android.content.Intent
import com.evvalor.skipsdk_ui.R
import model.SkipSignInMethod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Google sign-in: the Google stand-in hands back the account of the result's id token. */
class GoogleSignInTest : OnboardingScreens() {

  @Test
  fun googleAccountSignsIn() {
    openLogin()
    tap(R.id.googleButton)
    // nextStartedActivityForResult holds the intent and request code the tap started, so
    // receiveResult answers that exact request.
    val googleSignIn = shadowOf(activity).nextStartedActivityForResult
    assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", googleSignIn.intent.action)
    shadowOf(activity).receiveResult(googleSignIn.intent, Activity.RESULT_OK, Intent().putExtra("id_token", "jane-google-token"))
    assertSignedIn(EMAIL, SkipSignInMethod.google)
  }
}
