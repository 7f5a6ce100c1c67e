// Stand-in for Google Maps (play-services-maps): a fragment showing a plain view that hands out a recording GoogleMap.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {
  /** One map per fragment, as on a device. */
  val map = GoogleMap()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = View(inflater.context)

  /** Calls back on the main thread once the current work is done, as the real map does when it is ready. */
  fun getMapAsync(callback: OnMapReadyCallback) {
    Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
  }
}
