/*
 * Builds a FrameLayout around one indeterminate ProgressBar, centred at its natural size, and
 * starts it GONE.
 */
package com.evvalor.skipsdk_ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over the screen that takes the touches while it is shown. It starts hidden; callers
 * show and hide it with the helpers.
 */
class LoaderSkip @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

  init {
    // A clickable frame consumes the touches it receives, so views beneath it get none.
    isClickable = true
    isFocusable = true
    addView(ProgressBar(context).apply { isIndeterminate = true }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    visibility = GONE
  }
}
