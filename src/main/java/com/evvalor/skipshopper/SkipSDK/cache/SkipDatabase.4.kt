package com.evvalor.skipshopper.SkipSDK.cache

import cache.SkipSDKDatabaseQueries
import com.squareup.sqldelight.Query
import model.AisleLocationObjectSkip
import model.CategoryImageObject
import model.LoyaltyCardSkip
import model.PLUObjectSkip
import model.SkipAuthentication
import model.SkipCart
import model.SkipCartStatus
import model.SkipRetailer
import model.SkipShopper

internal class SkipDatabase(private val dbQuery: SkipSDKDatabaseQueries) {

    /**
     * Purpose: read the tendered [SkipCart] entities from [SkipDatabase]
     *
     * @return The [SkipCart] entities with status TENDERED for the store ids provided
     */
    internal fun getTenderedCartsForStores(storeIds: List<Int?>): List<SkipCart> =
        dbQuery.selectCartsByStatusForStores(SkipCartStatus.TENDERED, storeIds, ::mapCartSelecting).executeAsList()

    /**
     * Purpose: read the set of [LoyaltyCardSkip] entities from [SkipDatabase]
     * @return All [LoyaltyCardSkip] entities
     */
    internal fun getAllLoyaltyCards(): List<LoyaltyCardSkip> =
        dbQuery.selectAllLoyaltyCards(::mapLoyaltyCardsSelecting).executeAsList()

    /**
     * Purpose: read the set of [AisleLocationObjectSkip] entities from [SkipDatabase]
     * @param storeId  The id used to select the entities
     * @return  The list of [AisleLocationObjectSkip] entities for the id provided or an empty List
     */
    internal fun getAisleLocationsForStore(storeId: Int): List<AisleLocationObjectSkip> =
        dbQuery.selectAisleLocationByStoreId(storeId, ::mapSkipAisleLocationSelecting).executeAsList()

    /**
     * Purpose: read the [PLUObjectSkip] entities from [SkipDatabase]
     * @param storeId  The id used to select the entity
     * @return  The list of [PLUObjectSkip] entities for the id provided or null
     */
    internal fun getPLUListForStore(storeId: Int): ArrayList<PLUObjectSkip>? =
        dbQuery.selectPLUListByStoreId(storeId, ::mapSkipPLUListSelecting).executeAsOneOrNull()

    /**
     * Purpose: Get the [CategoryImageObject] list stored for the retailer
     */
    internal fun getCategoryImagesForRetailer(retailerId: String): List<CategoryImageObject>? =
        dbQuery.selectCategoryImagesByRetailerId(retailerId, ::mapSelectingCategoryImages).executeAsOneOrNull()

    /**
     * @return The [SkipRetailer] with the id provided, or null
     */
    internal fun getRetailerById(id: Int): SkipRetailer? =
        dbQuery.selectRetailerById(id, ::mapSkipRetailerSelecting).executeAsOneOrNull()

    /**
     * Purpose: Get the PLUCode for an item from the database.
     * Falls back to matching the UPC (the part of the item code before "-") when no complete item code matches.
     * @param storeId  The id used to select the entity
     * @param itemCode The code to be matched to a PLUObject
     *
     * @return [PLUObjectSkip] or null
     */
    internal fun getPLUItemForItemCode(storeId: Int, itemCode: String): PLUObjectSkip? {
        // A full item-code match wins over a UPC match. Without a "-", substringBefore returns the
        // whole code, so "012345-7" falls back to UPC "012345" but "012345" is compared as is. A
        // store with no stored PLU list gives null from both steps.
        return getPLUListForStore(storeId)?.firstOrNull { it.completeItemCode == itemCode }
            ?: getFallbackPLUItemForItemCode(storeId, itemCode.substringBefore("-"))
    }

    // Finds the first PLU item of the store whose UPC matches
    private fun getFallbackPLUItemForItemCode(storeId: Int, upc: String?): PLUObjectSkip? {
        // The first item in stored order with an equal UPC is returned, even if several share it.
        return getPLUListForStore(storeId)?.firstOrNull { it.upc == upc }
    }

    /**
     * Returns the query unexecuted, so the caller decides when to run it or whether to listen for
     * changes.
     */
    internal fun getSkipShopperQuery(): Query<SkipShopper> = dbQuery.selectShopper(::mapShopperSelecting)
    /**
     * Null when no shopper row exists; SQLDelight's executeAsOneOrNull throws if the query returns
     * more than one row.
     */
    internal fun getSkipShopper(): SkipShopper? = dbQuery.selectShopper(::mapShopperSelecting).executeAsOneOrNull()

    /**
     * Unexecuted, like the shopper query, for callers that run or observe it themselves.
     */
    internal fun getSkipAuthenticationQuery(): Query<SkipAuthentication> = dbQuery.selectAuthentication(::mapSkipAuthenticationSelecting)
    /**
     * Null with no row and throws on more than one, as for the shopper.
     */
    internal fun getSkipAuthentication(): SkipAuthentication? = dbQuery.selectAuthentication(::mapSkipAuthenticationSelecting).executeAsOneOrNull()
}
