/*
 * Ignores modelClass and returns a new LocationViewModelSkip around the tracker given at
 * construction, cast unchecked to the requested type, so it serves requests for that view model.
 */
package com.evvalor.skipsdk_ui.helpers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvalor.skipshopper.SkipSDK.location.LocationTrackerSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.location.LocationViewModelSkip

/**
 * Builds the activity's LocationViewModelSkip around its LocationTrackerSkip.
 */
class LocationViewModelFactorySkip(
  private val locationTracker: LocationTrackerSkip
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T =
    LocationViewModelSkip(locationTracker) as T
}
