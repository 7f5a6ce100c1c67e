package com.evvalor.skipsdk_ui.shopping.aisleLocations

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

// Supplies the default ViewModel factory of the fragment's host activity.
class ActivityViewModelFactoryGetter(private val fragment: Fragment): () -> ViewModelProvider.Factory
{
    // requireActivity() throws IllegalStateException when the fragment is detached, so invoke this
    // only while the fragment is attached.
    override fun invoke(): ViewModelProvider.Factory {
        return this.fragment.requireActivity().defaultViewModelProviderFactory
    }
}
