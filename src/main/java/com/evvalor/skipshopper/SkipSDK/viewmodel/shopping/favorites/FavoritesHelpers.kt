/*
 * Does the network and cache work for FavoritesViewModel and writes the results back into its
 * flows and its currentFavoriteEditing field. The two collectors are handed to flows of favorites
 * and of past carts. FavoriteRetailerCollector picks the favorite to edit and starts a price
 * lookup for it. PossibleFavoriteItemsCollector turns past carts into candidate items with prices.
 * createFavorite and updateFavorite both go through saveFavorite, which caches the server's copy,
 * makes it current and reloads the list.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.favorites

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getFavorites
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import model.FavoriteCreateRequestBody
import model.FavoriteUpdateRequestBody
import model.QuickyItemSkip
import model.QuickySkip
import model.ScanItemsRequestBody
import model.SkipCart

/**
 * Publishes the favorites of the retailers to the list screen, cached ones first.
 */
suspend fun loadFavoritesForRetailerIds(retailerIds: List<Int>, viewModel: FavoritesViewModel) {
    // collect suspends until getFavorites completes; states without data, such as loading or
    // errors, leave the published list unchanged.
    SkipSDK.getFavorites(retailerIds).collect { resource ->
        resource.data?.let { viewModel._favorites.emit(it) }
    }
}

/**
 * Takes the retailer's favorite (the one being edited when it is among them, else the first) as the
 * one to edit, publishes it and asks for its item prices.
 */
class FavoriteRetailerCollector(val viewModel: FavoritesViewModel) : FlowCollector<List<QuickySkip>> {
    override suspend fun emit(value: List<QuickySkip>) {
        // Matching by id keeps the edited favorite selected across reloads; for example, while
        // editing id 7, a list of [3, 7] keeps 7 and a list of [3, 5] switches to 3.
        val favorite = value.firstOrNull { it.id == viewModel.currentFavoriteEditing?.id } ?: value.firstOrNull()
        // On an empty list, favorite is null and the favorite already held stays current.
        favorite?.let { viewModel.currentFavoriteEditing = it }

        // Reads the field rather than favorite, so an empty list still re-prepares and re-prices
        // the favorite already held; when none is held, nothing happens.
        viewModel.currentFavoriteEditing?.let {
            viewModel.prepareCurrentFavorite(it)
            viewModel.requestPricesForPLUItems(it.items)
        }
    }
}

/**
 * Offers the items of past carts as items to add to a favorite, with the prices paid for them.
 */
class PossibleFavoriteItemsCollector(val viewModel: FavoritesViewModel) : FlowCollector<ResourceSkip<List<SkipCart>>> {
    override suspend fun emit(value: ResourceSkip<List<SkipCart>>) {
        // States without data, such as loading, are skipped.
        val carts = value.data ?: return
        viewModel.sortIntoPotentialFavoriteItems(carts)
        // Prices come from the items as they were recorded in past carts, not from a new store
        // lookup.
        viewModel.mapItemsToPrices(carts.flatMap { it.items })
    }
}

suspend fun createFavorite(favorite: QuickySkip, viewModel: FavoritesViewModel) {
    saveFavorite(viewModel) {
        // The body carries no id; the id comes back in the returned favorite that saveFavorite
        // caches.
        SkipSDK.api.createQuicky(FavoriteCreateRequestBody(favorite.items, favorite.name, favorite.retailerId)).quicky
    }
}

suspend fun updateFavorite(favorite: QuickySkip, viewModel: FavoritesViewModel) {
    saveFavorite(viewModel) {
        SkipSDK.api.editQuicky(FavoriteUpdateRequestBody(favorite.items, favorite.name, quickyId = favorite.id)).quicky
    }
}

/**
 * Sends the favorite, reporting progress on savingFavorite. The saved favorite, with its real id,
 * is cached, becomes the one being edited, and the favorites list is loaded again.
 */
private suspend fun saveFavorite(viewModel: FavoritesViewModel, send: suspend () -> QuickySkip) {
    // Every request state is forwarded to _savingFavorite; save runs with the returned favorite,
    // so the cache, the current favorite and the reload all use the server's copy.
    networkRequest(save = { item: QuickySkip ->
        SkipSDK.database.upsertFavorite(item)
        viewModel.currentFavoriteEditing = item
        viewModel.loadAllFavoritesForNearbyRetailers()
    }) { send() }.collect { viewModel._savingFavorite.emit(it) }
}

/**
 * Asks the current cart's store for today's prices of the items. Without a shopping trip, or when
 * the request fails, no prices are shown.
 */
suspend fun requestPricesForPluItems(items: List<QuickyItemSkip>, viewModel: FavoritesViewModel) {
    // Prices are looked up at the store of the trip in progress, so without trip data nothing is
    // requested.
    val cart = SkipSDK.database.getShoppingTripData()?.cart ?: return
    // An empty item list never sends a request.
    if (items.isEmpty()) return
    try {
        // The items' upc codes are sent under the trip cart's id.
        val response = SkipSDK.api.getItemDetails(ScanItemsRequestBody(cart.id, items.map { it.upc }))
        // Only codes the store returns get prices; the others stay unpriced.
        viewModel.mapItemsToPrices(response.items)
    } catch (e: Exception) {
        // No prices are shown.
    }
}
