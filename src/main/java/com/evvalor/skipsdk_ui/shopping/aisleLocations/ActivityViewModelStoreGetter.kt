package com.evvalor.skipsdk_ui.shopping.aisleLocations

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

// Supplies the ViewModelStore of the fragment's host activity.
class ActivityViewModelStoreGetter(private val fragment: Fragment): () -> ViewModelStore
{
    // requireActivity() throws IllegalStateException when the fragment is not attached, so invoke
    // this only while it is attached.
    override fun invoke(): ViewModelStore {
        return this.fragment.requireActivity().viewModelStore
    }
}
