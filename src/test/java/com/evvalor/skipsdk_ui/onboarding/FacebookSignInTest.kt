/*
 * Signs in with Facebook: tapping the button on the login screen, then handing the login fragment
 * an OK activity result whose access_token carries the email. The shopper must end up signed in
 * with EMAIL and the facebook method.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.app.Activity
import android.content.Intent
import com.evvalor.skipsdk_ui.R
import java.util.Base64
import model.SkipSignInMethod
import org.junit.Test

/** Facebook sign-in: the Facebook stand-in passes the result's access token to the login screen. */
class FacebookSignInTest : OnboardingScreens() {

  @Test
  fun facebookAccountSignsIn() {
    openLogin()
    val login = fragment()
    tap(R.id.facebookButton)
    // The middle part is the JSON with the email, base64url-encoded without padding, so the token
    // reads as header.claims.signature with the email in the claims.
    val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"email\":\"$EMAIL\"}".toByteArray())
    // The fragment was captured before the tap and receives the result directly, with the request
    // code defined below.
    login.onActivityResult(FACEBOOK_REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("access_token", "h.$claims.s"))
    assertSignedIn(EMAIL, SkipSignInMethod.facebook)
  }

  private companion object {
    const val FACEBOOK_REQUEST_CODE = 64206
  }
}
