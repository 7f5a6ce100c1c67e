/*
 * Small suspend helpers that run inside a flow { } builder, where the builder's FlowCollector is
 * the receiver, and look rows up in SkipSDK.database.
 */
package com.evvalor.skipshopper.SkipSDK.SDKFunctions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import kotlinx.coroutines.flow.FlowCollector
import model.SkipRetailer
import model.SkipStore
import model.StoreAndRetailer

// Cache readers for the loadFromDb flows of SkipSDK_Stores.kt. Each emits what is cached into the
// enclosing flow and emits nothing when it is not cached.

internal suspend fun FlowCollector<SkipRetailer>.loadRetailerFromDb(retailerId: Int) {
    SkipSDK.database.getRetailerById(retailerId)?.let { emit(it) }
}

internal suspend fun FlowCollector<SkipStore>.loadStoreFromDb(storeId: Int) {
    SkipSDK.database.getStore(storeId)?.let { emit(it) }
}

/**
 * Emits only when both the store and its retailer are cached.
 */
internal suspend fun FlowCollector<StoreAndRetailer>.loadStoreAndRetailerFromDb(storeId: Int) {
    // The retailer is found through the cached store's retailerId, so a missing store ends the
    // lookup before any retailer read.
    val store = SkipSDK.database.getStore(storeId) ?: return
    val retailer = SkipSDK.database.getRetailerById(store.retailerId) ?: return
    emit(StoreAndRetailer(retailer, store))
}

internal suspend fun FlowCollector<List<SkipStore>>.loadStoresForRetailerFromDb(retailerId: Int) {
    // Emits even when nothing is cached, as an empty list.
    emit(SkipSDK.database.getStoresForRetailer(retailerId))
}
