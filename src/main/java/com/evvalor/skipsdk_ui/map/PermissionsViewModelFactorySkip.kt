/*
 * Ignores modelClass and returns a new PermissionsViewModelSkip around the controller given at
 * construction, cast unchecked to the requested type, so it is meant for requests for that view
 * model.
 */
package com.evvalor.skipsdk_ui.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvalor.skipshopper.SkipSDK.permissions.PermissionsController
import com.evvalor.skipshopper.SkipSDK.viewmodel.permissions.PermissionsViewModelSkip

/**
 * Builds the activity's PermissionsViewModelSkip around its PermissionsController.
 */
class PermissionsViewModelFactorySkip(
    private val permissionsController: PermissionsController
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PermissionsViewModelSkip(permissionsController) as T
}
