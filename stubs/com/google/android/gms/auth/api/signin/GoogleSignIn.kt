// Stand-in for Google Sign-In (play-services-auth): no Google account UI; the result intent a test hands back carries the account (an "id_token" extra), otherwise sign-in fails as cancelled.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
  /** Status code of a sign-in the user left (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
  private const val SIGN_IN_CANCELLED = 12501

  @JvmStatic
  fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

  @JvmStatic
  fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
    // Only an id_token extra decides; without one the task fails as cancelled, where the library
    // reads the status saved in the intent.
    val idToken = data?.getStringExtra("id_token")
    return if (idToken != null) {
      AccountTask(GoogleSignInAccount(idToken), null)
    } else {
      AccountTask(null, ApiException(SIGN_IN_CANCELLED))
    }
  }

  private class AccountTask(
    private val account: GoogleSignInAccount?,
    override val exception: Exception?
  ) : Task<GoogleSignInAccount>() {
    override val isSuccessful: Boolean get() = account != null

    override fun getResult(): GoogleSignInAccount = account ?: throw RuntimeExecutionException(exception!!)

    override fun <X : Throwable> getResult(exceptionType: Class<X>): GoogleSignInAccount {
      if (account == null && exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
      return getResult()
    }
  }
}
