// Stand-in for the Facebook SDK's CallbackManager (Facebook Login): passes a login result a test hands back (an "access_token" extra) to the registered callback.
package com.facebook

import android.content.Intent
import com.facebook.login.LoginResult

interface CallbackManager {
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

  object Factory {
    @JvmStatic
    fun create(): CallbackManager = CallbackManagerImpl()
  }
}

internal class CallbackManagerImpl : CallbackManager {
  internal var callback: FacebookCallback<LoginResult>? = null

  /**
   * Ignores both codes: any data with an access_token extra succeeds, while the SDK routes results
   * by request code.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    val token = data?.getStringExtra("access_token") ?: return false
    callback?.onSuccess(LoginResult(AccessToken(token)))
    return true
  }
}
