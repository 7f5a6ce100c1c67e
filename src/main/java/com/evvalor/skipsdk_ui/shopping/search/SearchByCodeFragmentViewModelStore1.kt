/*
 * Returns the host activity's ViewModelStore, so ViewModels kept there outlive the fragment;
 * throws if detached.
 */
package com.evvalor.skipsdk_ui.shopping.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SearchByCodeFragmentViewModelStore1(
    val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
