// Stand-in for Google Maps (play-services-maps): a geographic point.
package com.google.android.gms.maps.model

/**
 * Values are kept as given; Maps' LatLng clamps latitude to -90..90 and wraps longitude.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
