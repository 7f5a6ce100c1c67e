/*
 * Helpers shared by the SDK's fragments and views. navigateSafe checks the current destination
 * before navigating. observeResult drives a loader and the error alert from a Flow of
 * ResourceSkip. showError builds the NetworkSkipError that the showErrorAlert destination receives
 * under "error".
 */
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.NetworkSkipError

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
  // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end out of the style; an empty string
  // gets an empty span.
  builder.setSpan(StyleSpan(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  return builder
}

fun EditText.afterTextChanged(block: (String) -> Unit) {
  addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
      // Runs once per edit, after the change, with the whole current text.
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
  // With no current destination, as before a graph is set, nothing happens.
  val current = navController.currentDestination ?: return
  // When the current destination is a graph, that graph is searched itself; any other destination
  // is searched through its parent graph.
  val graph = current as? NavGraph ?: current.parent
  // getAction also looks in the enclosing graphs, which is how global actions pass this check.
  if (current.getAction(resId) != null || graph?.findNode(resId) != null) {
    navController.navigate(resId, args)
  }
}

/**
 * While the view lives: the loader shows while a request runs, a failure opens the error alert, and
 * a success goes to onSuccess with its data.
 */
internal fun <T> Fragment.observeResult(
  results: Flow<ResourceSkip<T>>,
  loader: LoaderSkip?,
  onSuccess: (T?) -> Unit = {}
) {
  // Collected in the view lifecycle's scope, so collection ends when the view is destroyed; call
  // it only while the fragment has a view, since viewLifecycleOwner throws otherwise.
  results.onEach { result ->
    when (result.status) {
      ResourceStatus.LOADING -> loader?.show()
      ResourceStatus.SUCCESS -> {
        loader?.hide()
        // data may be null; onSuccess gets it exactly as it came.
        onSuccess(result.data)
      }
      ResourceStatus.ERROR -> {
        loader?.hide()
        // The loader is hidden even when showError finds no error to show.
        showError(result)
      }
      else -> loader?.hide()
    }
  }.launchIn(viewLifecycleOwner.lifecycleScope)
}

/**
 * Opens the error alert with the backend's error, when the failure carries one.
 */
internal fun Fragment.showError(resource: ResourceSkip<*>) {
  // A failure without an errorResponse opens nothing.
  val errorResponse = resource.errorResponse ?: return
  // A missing status code is sent as -1.
  navigateSafe(
    R.id.showErrorAlert,
    bundleOf("error" to NetworkSkipError("Uh Oh", errorResponse, resource.statusCode ?: -1, getString(R.string.skip_mco_okay)))
  )
}
