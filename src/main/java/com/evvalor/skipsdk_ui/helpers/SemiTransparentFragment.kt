/*
 * Sets its title-less, semi-transparent style in onCreate, which runs before the dialog is
 * created, as setStyle requires.
 */
package com.evvalor.skipsdk_ui.helpers

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.evvalor.skipsdk_ui.R

/**
 * A full-screen alert over a dimmed view of the screen below; dismiss() closes it.
 */
open class SemiTransparentFragment : DialogFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.Theme_SkipMCOSemiTransparent)
  }
}
