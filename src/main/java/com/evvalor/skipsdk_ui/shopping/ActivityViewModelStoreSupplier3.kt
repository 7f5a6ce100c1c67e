/*
 * Each invoke returns the host activity's ViewModelStore, so view models are shared at activity
 * scope; it fails while the fragment is unattached.
 */
package com.evvalor.skipsdk_ui.shopping

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreSupplier3(
  private val fragment: Fragment,
) : Function0<ViewModelStore> {
  public override operator fun invoke(): ViewModelStore = fragment.requireActivity().getViewModelStore()
}
