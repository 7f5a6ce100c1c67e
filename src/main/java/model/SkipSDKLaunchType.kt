/*
 * Sealed, so a when expression over the launch type must cover all four cases. allSkip is an
 * object because it carries no data, while the others carry retailer ids or a store, its retailer
 * and the trip to start.
 */
package model

/**
 * What the SDK opens on launch: the map for some retailers or for all of Skip, the closest store
 * of some retailers, or one store with a chosen shopping trip.
 */
sealed class SkipSDKLaunchType {
    class retailer(val ids: List<Int>) : SkipSDKLaunchType()

    class store(
        val storeId: Int,
        val retailerID: Int,
        val shoppingTripType: SkipSDKShoppingTripType
    ) : SkipSDKLaunchType()

    class closestStoreForRetailer(val ids: List<Int>) : SkipSDKLaunchType()

    object allSkip : SkipSDKLaunchType()
}
