// Stand-in for Google Maps (play-services-maps): no tiles are drawn; the map records its markers, camera and settings.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
  interface OnCameraIdleListener {
    fun onCameraIdle()
  }

  val uiSettings = UiSettings()
  /**
   * Setting true needs no location permission here, while Maps throws SecurityException without
   * one.
   */
  var isMyLocationEnabled = false
  var cameraPosition = CameraPosition(com.google.android.gms.maps.model.LatLng(0.0, 0.0), 2f)
    private set
  val markers = mutableListOf<Marker>()
  private var onCameraIdleListener: OnCameraIdleListener? = null

  fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
    onCameraIdleListener = listener
  }

  /** Moves at once; the camera then settles, as after a user's pan. */
  fun moveCamera(update: CameraUpdate) {
    cameraPosition = update.applyTo(cameraPosition)
    // The listener runs at once, inside moveCamera; Maps calls it later, after the move ends.
    onCameraIdleListener?.onCameraIdle()
  }

  fun animateCamera(update: CameraUpdate) = moveCamera(update)

  fun setMapStyle(style: MapStyleOptions?): Boolean = style == null || style.isValid()

  fun addMarker(options: MarkerOptions): Marker = Marker(options.position, options.title).also { markers += it }

  fun clear() = markers.clear()
}

class UiSettings internal constructor() {
  var isMyLocationButtonEnabled = true
  var isZoomControlsEnabled = false
}
