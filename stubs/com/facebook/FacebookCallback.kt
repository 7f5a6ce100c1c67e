// Stand-in for the Facebook SDK's FacebookCallback (Facebook Login), shaped like the Java interface (nullable result).
package com.facebook

interface FacebookCallback<RESULT> {
  fun onSuccess(result: RESULT?)

  fun onCancel()

  fun onError(error: FacebookException)
}
