// Stand-in for Google Sign-In's options (play-services-auth): nothing to configure without Google's UI.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions internal constructor() {
  class Builder(options: GoogleSignInOptions) {
    /**
     * Records nothing; every built options object is alike.
     */
    fun requestEmail(): Builder = this

    fun build(): GoogleSignInOptions = GoogleSignInOptions()
  }

  companion object {
    @JvmField
    val DEFAULT_SIGN_IN = GoogleSignInOptions()
  }
}
