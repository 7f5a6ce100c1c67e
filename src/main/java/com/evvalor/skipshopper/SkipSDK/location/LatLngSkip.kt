/*
 * A latitude and longitude in degrees, the form the haversine distance reads.
 */
package com.evvalor.skipshopper.SkipSDK.location

data class LatLngSkip(val latitude: Double, val longitude: Double)
