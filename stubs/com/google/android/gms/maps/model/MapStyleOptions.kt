// Stand-in for Google Maps (play-services-maps): a map style read from JSON.
package com.google.android.gms.maps.model

import android.content.Context
import org.json.JSONArray

class MapStyleOptions(val json: String) {
  /**
   * Any JSON array counts as valid; its style rules are not checked.
   */
  internal fun isValid(): Boolean = try {
    JSONArray(json)
    true
  } catch (e: Exception) {
    false
  }

  companion object {
    /** Throws Resources.NotFoundException when the resource does not exist. */
    @JvmStatic
    fun loadRawResourceStyle(context: Context?, resourceId: Int): MapStyleOptions =
      MapStyleOptions(context!!.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
  }
}
