/*
 * Swings translationX out to 25, 15 and 6 pixels on each side and back to 0, over duration
 * milliseconds per start().
 */
package com.evvalor.skipsdk_ui.common

import android.animation.ObjectAnimator
import android.view.View

/**
 * Shakes a view sideways, e.g. a required field left blank.
 */
class ShakeAnimation(private val view: View) {
  var duration: Long = 500

  fun start() {
    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
      .setDuration(duration)
      .start()
  }
}
