// Stand-in for Google Sign-In's client (play-services-auth): its sign-in intent opens nothing.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor() {
  val signInIntent: Intent
    get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
}
