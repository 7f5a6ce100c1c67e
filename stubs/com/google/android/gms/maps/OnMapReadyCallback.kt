// Stand-in for Google Maps (play-services-maps): the callback handed the map when it is ready.
package com.google.android.gms.maps

interface OnMapReadyCallback {
  fun onMapReady(googleMap: GoogleMap)
}
