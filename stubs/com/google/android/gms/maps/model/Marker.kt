// Stand-in for Google Maps (play-services-maps): markers as recorded values.
package com.google.android.gms.maps.model

/**
 * Equal by position and title, unlike Maps' markers, which each stay distinct.
 */
data class Marker(val position: LatLng?, val title: String?)

class MarkerOptions {
  var position: LatLng? = null
    private set
  var title: String? = null
    private set

  fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

  fun title(title: String?): MarkerOptions = apply { this.title = title }
}
