package com.evvalor.skipsdk_ui.helpers

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController

// The extension forms of the view helpers. The plain forms (ViewHelpers.kt) have the same JVM
// signatures, so the two live in separate files.

fun View.show() {
  visibility = View.VISIBLE
}

/**
 * Invisible, still taking its space.
 */
fun View.hide() {
  visibility = View.INVISIBLE
}

/**
 * Gone, taking no space.
 */
fun View.remove() {
  visibility = View.GONE
}

fun View.updatePadding(left: Int, top: Int, right: Int, bottom: Int) {
  setPadding(left, top, right, bottom)
}

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * The whole text in the given Typeface style (e.g. Typeface.BOLD).
 */
fun String.getCustomTextSpannableStringBuilder(style: Int): CharSequence {
  val builder = SpannableStringBuilder(this)
  builder.setSpan(StyleSpan(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  return builder
}

fun EditText.afterTextChanged(block: (String) -> Unit) {
  addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
      block(editable.toString())
    }
  })
}

/**
 * Navigates only when the current destination knows the action, so a second tap or a screen that
 * is no longer on top does not crash the navigation.
 */
fun Fragment.navigateSafe(directions: NavDirections) {
  navigateSafe(directions.actionId, directions.arguments)
}

/**
 * resId is an action of the current destination (or a global one) or a destination of the current
 * graph or its parents.
 */
fun Fragment.navigateSafe(@IdRes resId: Int, args: Bundle? = null) {
  val navController = findNavController()
  val current = navController.currentDestination ?: return
  val graph = current as? NavGraph ?: current.parent
  if (current.getAction(resId) != null || graph?.findNode(resId) != null) {
    navController.navigate(resId, args)
  }
}
