/*
 * Holds the state for listing and editing saved favorite lists. Nearby retailers from the store
 * stream trigger a load of all their favorites. Picking a retailer or a favorite loads that
 * retailer's stores, which StoreListCollector turns into completed carts whose items become the
 * candidate items. Results reach screens through shared and state flows exposed as common flows,
 * and collector classes and helper functions such as loadFavoritesForRetailerIds, createFavorite
 * and requestPricesForPluItems write back into the internal members. Editing changes
 * currentFavoriteEditing in place, so setCurrentFavorite must run first; before it, adding,
 * removing and saving do nothing.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.favorites

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getFavorites
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getStoresForRetailer
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.convertToFavoriteItem
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.quickyItemFilterBasedOnCartType
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.quickyItemFilterOutKitchenItemsIfKitchenIsClosed
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import model.QuickyItemSkip
import model.QuickySkip
import model.SkipCart
import model.SkipCartItem
import model.SkipRetailer

class FavoritesViewModel: SkipBaseViewModel() {
    /**
     * Replay of one: the list screen starts loading before it collects, so the first list may
     * come before the screen listens.
     */
    internal val _favorites = MutableSharedFlow<List<QuickySkip>>(1);
    val favorites: CFlow<List<QuickySkip>>
        get() = _favorites.asCommonFlow()

    /**
     * Replaced only when a store emission has retailers, so an empty emission keeps the previous
     * list.
     */
    internal var retailers = listOf<SkipRetailer>();

    private val _potentialFavoriteItems = MutableStateFlow<List<SkipCartItem>>(emptyList());
    val potentialFavoriteItems: CFlow<List<SkipCartItem>>
        get() = _potentialFavoriteItems.asCommonFlow();

    internal var currentFavoriteEditing: QuickySkip? = null;

    /**
     * Has no replay, so a save result emitted before the screen collects is not delivered to it.
     */
    internal val _savingFavorite = MutableSharedFlow<ResourceSkip<QuickySkip>>();
    val savingFavorite: CFlow<ResourceSkip<QuickySkip>>
        get() = _savingFavorite.filterNotNull().asCommonFlow()

    /**
     * Replay of one lets a screen that subscribes late still receive the last prepared favorite.
     */
    internal val _currentFavorite = MutableSharedFlow<QuickySkip>(1);
    val currentFavorite: CFlow<QuickySkip> = _currentFavorite.asCommonFlow()

    /**
     * Keyed by completeItemCode, with each item's price as a Double.
     */
    private val _itemPricesMap = MutableStateFlow(HashMap<String, Double>());
    val itemPricesMap: CFlow<HashMap<String, Double>> = _itemPricesMap.asCommonFlow()

    fun initialize() {
        initializeNearbyRetailers();
    }

    private fun initializeNearbyRetailers() {
        getClientScope().launch {
            try {
                SkipSDK.getStores(false)
                    .collect {
                        if (it.retailers.isNotEmpty()) {
                            retailers = it.retailers;
                            // Runs on every emission with retailers, so favorites reload each
                            // time the store list arrives.
                            loadAllFavoritesForNearbyRetailers();
                        }
                    }
            } catch (e: Throwable) {
                // A failure ends collection, so later store updates are not received until
                // initialize runs again.
                print(e);
            }
        }
    }

    internal fun loadAllFavoritesForNearbyRetailers() {
        // Duplicate retailers are dropped so each id is requested once; for example, ids 3, 3 and
        // 7 give [3, 7].
        val retailerIds = retailers.distinctBy { r -> r.id }.map { it.id }
        getClientScope().launch {
            loadFavoritesForRetailerIds(retailerIds, this@FavoritesViewModel);
        }
    }

    fun getFavoriteForRetailer(retailerId: Int) {
        // Candidate items and favorites load in separate coroutines, and neither waits for the
        // other.
        loadPossibleFavoriteItems(retailerId)
        getClientScope().launch {
            getFavoriteForRetailers(listOf(retailerId))
                .collect(FavoriteRetailerCollector(this@FavoritesViewModel));
        }
    }

    /**
     * Each result with null data becomes an empty list, so collectors always receive a list.
     */
    private fun getFavoriteForRetailers(retailerIds: List<Int>): Flow<List<QuickySkip>> =
        flow {
            SkipSDK.getFavorites(retailerIds)
                .collect {
                    emit(it.data ?: listOf())
                }
        }

    private fun loadPossibleFavoriteItems(retailerId: Int) {
        getClientScope().launch {
            SkipSDK.getStoresForRetailer(retailerId)
                .collect(StoreListCollector(this@FavoritesViewModel))
        }
    }

    /**
     * Merges the items of all carts and keeps the first item for each completeItemCode, then sorts
     * by description; for example, A (code 1), B (code 2) and A2 (code 1) give A and B.
     */
    internal fun sortIntoPotentialFavoriteItems(carts: List<SkipCart>) {
        val items = arrayListOf<SkipCartItem>()

        carts.forEach {
            items.addAll(it.items);
        }

        val uniqueItems = items .distinctBy { item -> item.completeItemCode }
            .sortedBy { item -> item.description }

        getClientScope().launch {
            _potentialFavoriteItems.emit(uniqueItems)
        }
    }

    /**
     * A negative id goes to createFavorite, and zero or above goes to updateFavorite.
     */
    fun addOrUpdateFavorite() {
        if (currentFavoriteEditing == null) {
            return;
        }

        currentFavoriteEditing?.apply {
            if (id < 0) {
                getClientScope().launch {
                    createFavorite(this@apply, this@FavoritesViewModel);
                }
            } else {
                getClientScope().launch {
                    updateFavorite(this@apply, this@FavoritesViewModel);
                }
            }
        }
    }

    /**
     * Stores the caller's instance rather than a copy, so later adds and removes change that
     * object.
     */
    fun setCurrentFavorite(currentFavorite: QuickySkip) {
        this.currentFavoriteEditing = currentFavorite;
        loadPossibleFavoriteItems(currentFavorite.retailerId);
        updateCurrentFavoriteList();
    }

    private fun updateCurrentFavoriteList() {
        getClientScope().launch {
            this@FavoritesViewModel.currentFavoriteEditing?.apply {
                prepareCurrentFavorite(this);
            }
        }
    }

    /**
     * Emits a new QuickySkip with a copied item list, so collectors never hold the list that
     * editing mutates.
     */
    internal fun prepareCurrentFavorite(favorite: QuickySkip) {
        getClientScope().launch {
            // Cart-type filtering runs first, and the kitchen filter then works on its result.
            val items = quickyItemFilterBasedOnCartType(favorite.items);

            // Without a shopping trip, or if the current cart's store is not in the database, the
            // kitchen filter is skipped and all items are kept.
            val store = SkipSDK.database.getShoppingTripData()?.let { SkipSDK.database.getStore(it.cart.storeId) };

            val filtered = store?.run {
                quickyItemFilterOutKitchenItemsIfKitchenIsClosed(items, this)
            } ?: items;

            _currentFavorite.emit(
                QuickySkip(
                    favorite.id,
                    ArrayList(filtered),
                    favorite.name,
                    favorite.retailerId));
        }
    }

    fun removeFavoriteItem(item: QuickyItemSkip) {
        // Matches by completeItemCode and removes only the first match; i is -1 when nothing is
        // being edited or nothing matches.
        val i = currentFavoriteEditing?.items?.indexOfFirst { it.completeItemCode == item.completeItemCode } ?: -1

        if (i > -1) {
            currentFavoriteEditing?.items?.removeAt(i)
        }

        // Re-emits even when nothing was removed.
        updateCurrentFavoriteList();
    }

    fun removeFavoriteItem(item: SkipCartItem) {
        removeFavoriteItem(item.convertToFavoriteItem())
    }

    internal fun requestPricesForPLUItems(items: List<QuickyItemSkip>) {
        getClientScope().launch {
            requestPricesForPluItems(items, this@FavoritesViewModel)
        }
    }

    internal fun mapItemsToPrices(items: List<SkipCartItem>) {
        // A copy is needed because assigning the same mutated map would equal the old value, and
        // the state flow would not emit; prices for other codes are kept.
        val map = HashMap(_itemPricesMap.value);

        items.forEach {
            // A later item with the same code overwrites an earlier one, as does a new price for a
            // code already in the map.
            map[it.completeItemCode] = it.price.toDouble()
        }

        _itemPricesMap.value = map;
    }

    fun addFavoriteItem(item: SkipCartItem) {
        // A code already present is skipped, so the list holds each code once, and no update is
        // emitted in that case.
        val existingItem = currentFavoriteEditing?.items?.find { it.completeItemCode == item.completeItemCode };

        if (existingItem == null) {
            currentFavoriteEditing?.items?.add(item.convertToFavoriteItem());
            updateCurrentFavoriteList();
        }
    }
}
