// Stand-in for the Facebook SDK's LoginManager (Facebook Login): opens no Facebook UI; a result comes only from a test through the CallbackManager.
package com.facebook.login

import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback

class LoginManager private constructor() {
  fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
    (callbackManager as? CallbackManagerImpl)?.callback = callback
  }

  /**
   * Clears nothing; the SDK drops the current access token here.
   */
  fun logOut() {}

  /**
   * Starts no login screen, unlike the SDK.
   */
  fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {}

  companion object {
    private val instance = LoginManager()

    @JvmStatic
    fun getInstance(): LoginManager = instance
  }
}
