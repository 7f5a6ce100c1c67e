/*
 * Hands a Google account's ID token on to the login screen's view model.
 */
package com.evvalor.skipsdk_ui.onboarding.login

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Signs in to Skip with the Google account's ID token; the login screen shows the result. An account
 * without an ID token can't sign in.
 */
internal fun completeSignIn(account: GoogleSignInAccount, fragment: OnboardingLoginFragment) {
    // With a null token nothing is called, so no sign-in request is made.
    account.idToken?.let { fragment.loginViewModel.loginWithGoogle(it) }
}
