// Stand-in for Google Maps (play-services-maps): where the camera points and how far it is zoomed.
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
