// Stand-in for Google Pay's AutoResolveHelper (com.google.android.gms.wallet): delivers the finished sheet to the activity's onActivityResult.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
  const val RESULT_ERROR = 1

  /**
   * Answers the request on the main thread as the Google Pay sheet would: RESULT_OK with the
   * payment data, or RESULT_CANCELED when unpaid.
   */
  @JvmStatic
  fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
    val paid = task.isSuccessful
    val data = if (paid) (task.getResult() as? PaymentData)?.let { Intent().putExtra(PaymentData.EXTRA, it.toJson()) } else null
    // Every failure gives RESULT_CANCELED with no data; Google Pay can also answer RESULT_ERROR
    // with a status.
    val resultCode = if (paid) Activity.RESULT_OK else Activity.RESULT_CANCELED
    Handler(Looper.getMainLooper()).post {
      val onActivityResult = Activity::class.java.getDeclaredMethod(
        "onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java
      )
      onActivityResult.isAccessible = true
      onActivityResult.invoke(activity, requestCode, resultCode, data)
    }
  }
}
