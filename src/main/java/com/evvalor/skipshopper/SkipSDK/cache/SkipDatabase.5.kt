package com.evvalor.skipshopper.SkipSDK.cache

import cache.SkipSDKDatabase
import model.QuickySkip
import model.ShoppingListSkip
import model.SkipRetailer
import model.SkipStore

/**
 * Each instance creates its own driver when constructed.
 */
internal class SkipDatabase(databaseDriverFactory: DatabaseDriverFactory) {
    private val database = SkipSDKDatabase(databaseDriverFactory.createDriver())
    private val dbQuery = database.skipSDKDatabaseQueries
    internal fun getAllStores(): List<SkipStore> {
        return dbQuery.selectAllSkipStores(::mapStoreSelecting).executeAsList()
    }

    internal fun getStore(storeId: Int): SkipStore? {
        // Null when no row matches. SQLDelight's executeAsOneOrNull throws if more than one row
        // has this id.
        return dbQuery.selectStoreById(storeId, ::mapStoreSelecting).executeAsOneOrNull()
    }

    internal fun getStoresForRetailer(retailerId: Int): List<SkipStore> {
        return dbQuery.selectStoreByRetailerId(retailerId, ::mapStoreSelecting).executeAsList()
    }

    internal fun getStores(storeIds: List<Int>): List<SkipStore> {
        // An empty id list means no filter, so every stored store is returned rather than an empty
        // list.
        if (storeIds.isEmpty()) return getAllStores()
        return dbQuery.selectStoreByIds(storeIds, ::mapStoreSelecting).executeAsList()
    }

    internal fun getRetailers(retailerIds: List<Int>): List<SkipRetailer> {
        // As with stores, an empty id list returns all retailers instead of none.
        if (retailerIds.isEmpty()) return getAllRetailers()
        return dbQuery.selectRetailerByIds(retailerIds, ::mapRetailerSelecting).executeAsList()
    }

    internal fun getAllRetailers(): List<SkipRetailer> {
        return dbQuery.selectAllSkipRetailers(::mapRetailerSelecting).executeAsList()
    }

    internal fun getAllShoppingLists(): List<ShoppingListSkip> {
        return dbQuery.selectAllShoppingLists(::mapShoppingListSelecting).executeAsList()
    }

    internal fun getAllFavorites(): List<QuickySkip> {
        return dbQuery.selectAllQuickies(::mapFavoritesSelecting).executeAsList()
    }
}
