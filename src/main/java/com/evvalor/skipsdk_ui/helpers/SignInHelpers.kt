/*
 * Holds sign-in state shared across the login screens for the life of the process. The Google
 * options ask for the email and are built once, while the client and the Facebook callback manager
 * are assigned later; reading the manager before then throws.
 */
package com.evvalor.skipsdk_ui.helpers

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Request code of the Google sign-in activity, matched in OnboardingLoginFragment.onActivityResult.
 */
const val GOOGLE_AUTH_RESPONSE_CODE = 9001

val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
  .requestEmail()
  .build()

/**
 * Rebuilt from gso each time the login screen is created.
 */
var mGoogleSignInClient: GoogleSignInClient? = null

/**
 * Made by the login screen before its Facebook button can be tapped.
 */
lateinit var facebookCallbackManager: CallbackManager
