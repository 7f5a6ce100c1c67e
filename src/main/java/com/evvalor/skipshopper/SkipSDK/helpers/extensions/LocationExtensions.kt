/*
 * Great-circle distance between two points on a sphere of radius EARTH_RADIUS_MILES; one degree of
 * latitude comes out near 69.1 miles.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.extensions

import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_MILES = 3958.8

/**
 * Great-circle (haversine) distance in miles.
 */
fun distanceInMilesTo(from: LatLngSkip, to: LatLngSkip): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLat = lat2 - lat1
    val dLng = Math.toRadians(to.longitude - from.longitude)
    val a = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLng / 2).pow(2)
    // The clamp keeps rounding from pushing a past 1, where asin would give NaN.
    return 2 * EARTH_RADIUS_MILES * asin(sqrt(a.coerceIn(0.0, 1.0)))
}

@JvmName("distanceInMilesFrom")
fun LatLngSkip.distanceInMilesTo(other: LatLngSkip): Double = distanceInMilesTo(this, other)
