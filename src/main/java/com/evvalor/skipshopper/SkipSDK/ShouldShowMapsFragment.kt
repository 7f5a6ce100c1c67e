package com.evvalor.skipshopper.SkipSDK

/**
 * True when this launch has a stores map to go back to.
 */
fun shouldShowMapsFragment(settings: SkipSDKSettings): Boolean = settings.showNearbyStores
