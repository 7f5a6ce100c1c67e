/*
 * Pairs an action id with its argument Bundle so hand-built directions can be passed to
 * navigation; without arguments it uses an empty Bundle.
 */
package com.evvalor.skipsdk_ui.shopping

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * An action with arguments, for the hand-written *Directions of the shopping screens.
 */
internal data class BundleNavDirections(private val actionId: Int, private val arguments: Bundle = Bundle()) : NavDirections {
  override fun getActionId(): Int = actionId

  override fun getArguments(): Bundle = arguments
}
