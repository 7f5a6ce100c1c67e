/*
 * Yields the host activity's default ViewModelProvider.Factory whenever invoked, so the activity
 * lookup is deferred; requireActivity throws while the fragment is detached.
 */
package com.evvalor.skipsdk_ui.shopping

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactorySupplier8(
  private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
  public override operator fun invoke(): ViewModelProvider.Factory
      = fragment.requireActivity().getDefaultViewModelProviderFactory()
}
