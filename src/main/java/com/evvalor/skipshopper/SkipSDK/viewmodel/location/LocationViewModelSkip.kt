/*
 * Starts the tracker once permission is granted and copies each fix into the shared
 * SkipSDK.lastKnownLocation, which location watches. A denied start ends the job quietly, and
 * onCleared stops the tracker.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.location

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.location.LocationTrackerSkip
import com.evvalor.skipshopper.SkipSDK.permissions.DeniedException
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The device location. Every fix is written to SkipSDK.lastKnownLocation, which store distances
 * and the nearby-store search read.
 */
class LocationViewModelSkip(val locationTracker: LocationTrackerSkip) : SkipBaseViewModel() {

    /**
     * Nulls are dropped, so watchers get nothing until the first fix. The state lives in SkipSDK,
     * so every instance sees the same value.
     */
    val location: CFlow<LatLngSkip> = SkipSDK.lastKnownLocation.filterNotNull().asCommonFlow()

    private var trackingJob: Job? = null

    /**
     * Called on every GRANTED status, so a running tracking is left as it is.
     */
    fun startTrackingLocation() {
        // A job that has ended, for example after a denial, is not active, so the next call starts
        // tracking again.
        if (trackingJob?.isActive == true) return

        trackingJob = clientScope.launch {
            try {
                // The catch below also covers DeniedAlwaysException, which is a subclass.
                locationTracker.startTracking()
            } catch (e: DeniedException) {
                // No permission, no fixes; the next GRANTED status starts again.
                return@launch
            }
            locationTracker.getLocationsFlow().collect {
                SkipSDK.lastKnownLocation.value = it
            }
        }
    }

    fun getLastKnownLocation(): LatLngSkip? = SkipSDK.maybeGetLastKnownLocation()

    override fun onCleared() {
        // Ends tracking when the view model goes away; the collecting job ends with clientScope.
        locationTracker.stopTracking()
        super.onCleared()
    }
}
