package model

/**
 * The host hands back the start-cart response as the SDK's own trip data.
 */
typealias SkipSDKStartCartResponse = ShoppingTripData
