/*
 * Turns platform location updates into a flow of LatLngSkip. bind must come first: it binds the
 * permissions controller and keeps the LocationManager. startTracking then asks for permission and
 * registers the listener, whose locations go into a StateFlow that getLocationsFlow exposes. The
 * tracking flag lets a later bind resume updates on the new manager, and stopTracking unregisters
 * without clearing the last location.
 */
package com.evvalor.skipshopper.SkipSDK.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvalor.skipshopper.SkipSDK.permissions.Permission
import com.evvalor.skipshopper.SkipSDK.permissions.PermissionsController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

/**
 * Device location from the platform LocationManager. bind gives it a context; startTracking asks
 * for the location permission and then delivers fixes through getLocationsFlow.
 */
class LocationTrackerSkip(private val permissionsController: PermissionsController) {
    private var locationManager: LocationManager? = null
    private var tracking = false
    /**
     * A StateFlow, so new collectors get the latest location at once, and a location equal to the
     * last is not delivered again.
     */
    private val locations = MutableStateFlow<LatLngSkip?>(null)

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locations.value = LatLngSkip(location.latitude, location.longitude)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    fun bind(lifecycle: Lifecycle, context: Context, fragmentManager: FragmentManager) {
        permissionsController.bind(lifecycle, fragmentManager)
        val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = manager
        // Resumes updates when tracking started before this bind.
        if (tracking) requestUpdates()

        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && locationManager === manager) {
                manager.removeUpdates(listener)
                locationManager = null
            }
        })
    }

    /**
     * Throws the permission exceptions of PermissionsController.providePermission.
     */
    suspend fun startTracking() {
        permissionsController.providePermission(Permission.LOCATION)
        // The flag and the registration change on the main thread, where bind and the lifecycle
        // callbacks run.
        withContext(Dispatchers.Main) {
            tracking = true
            // Before any bind there is no manager, so this does nothing until bind resumes it.
            requestUpdates()
        }
    }

    fun stopTracking() {
        tracking = false
        locationManager?.removeUpdates(listener)
    }

    fun getLocationsFlow(): Flow<LatLngSkip> = locations.filterNotNull()

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        val manager = locationManager ?: return
        try {
            // Clears any earlier registration so each call starts over from the currently enabled
            // providers.
            manager.removeUpdates(listener)
            manager.getProviders(true).forEach { provider ->
                manager.getLastKnownLocation(provider)?.let { listener.onLocationChanged(it) }
                manager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, listener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            // Permission withdrawn since it was granted; no fixes until it is granted again.
        }
    }

    private companion object {
        const val MIN_TIME_MS = 1_000L
    }
}
