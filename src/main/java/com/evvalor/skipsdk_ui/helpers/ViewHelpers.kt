/*
 * Each wrapper calls the extension of the same name, so both forms behave alike; the remaining
 * functions hide the keyboard and encode bitmaps.
 */
package com.evvalor.skipsdk_ui.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import java.io.ByteArrayOutputStream

// The plain-function forms of the view helpers; the extension forms are in ViewExtensions.kt.

fun show(view: View) = view.show()

fun hide(view: View) = view.hide()

fun remove(view: View) = view.remove()

fun getColorCompat(context: Context, @ColorRes id: Int): Int = context.getColorCompat(id)

fun getCustomTextSpannableStringBuilder(text: String, style: Int): CharSequence =
  text.getCustomTextSpannableStringBuilder(style)

/**
 * Hides the soft keyboard when a view of the activity has the focus.
 */
fun maybeDismissKeyboard(activity: Activity) {
  // With nothing focused there is no window token to hide the keyboard from, so nothing happens.
  val focused = activity.currentFocus ?: return
  val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
}

/**
 * The bitmap as a JPEG, Base64 without line breaks.
 */
fun convertBitmapToBase64String(bitmap: Bitmap): String {
  val output = ByteArrayOutputStream()
  // Quality 100 is JPEG's highest; JPEG keeps no alpha channel, so transparent pixels are not
  // preserved.
  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
  return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}
