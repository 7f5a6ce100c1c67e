// Stand-in for Google Sign-In's options (play-services-auth): records what is requested.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions internal constructor(val requestsEmail: Boolean) {
  class Builder(options: GoogleSignInOptions) {
    private var requestsEmail = options.requestsEmail

    fun requestEmail(): Builder = apply { requestsEmail = true }

    fun build(): GoogleSignInOptions = GoogleSignInOptions(requestsEmail)
  }

  companion object {
    @JvmField
    val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
  }
}
