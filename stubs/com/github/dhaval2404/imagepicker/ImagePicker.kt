// Stand-in for the dhaval2404 ImagePicker 1.x (not served): a device with no camera or gallery; it hands back no image unless a test gives one through nextResult.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class ImagePicker {

  class Builder(fragment: Fragment) {
    /**
     * maxSize is ignored; nothing is compressed.
     */
    fun compress(maxSize: Int): Builder = this

    /**
     * Hands the picker's answer to completionHandler: the result a test has set, or a cancel.
     */
    fun start(completionHandler: ((resultCode: Int, data: Intent?) -> Unit)? = null) {
      // Answers at once, inside start, where the library answers only after its picker activity
      // closes.
      val result = nextResult ?: Pair(Activity.RESULT_CANCELED, null)
      nextResult = null
      completionHandler?.invoke(result.first, result.second)
    }
  }

  companion object {
    const val RESULT_ERROR = 64
    const val EXTRA_ERROR = "extra.error"

    /**
     * What the next start() hands back (result code and data, e.g. an Intent whose data is the
     * picked image's Uri); used once.
     */
    @JvmStatic
    var nextResult: Pair<Int, Intent?>? = null

    @JvmStatic
    fun with(fragment: Fragment): Builder = Builder(fragment)

    @JvmStatic
    fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error"
  }
}
