/*
 * Picked per store launch through SkipSDKLaunchType.store, which carries one of these.
 */
package model

enum class SkipSDKShoppingTripType {
    scan_and_go,
    order_ahead
}
