/*
 * Holds the shopper's lists in a StateFlow fed by a NetworkBoundResource. It reads the stored
 * lists, always fetches the first page and saves it through createShoppingLists.
 * selectedShoppingList is a plain field outside that flow.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.lists

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import model.AllShoppingListsResponseSkip
import model.ShoppingListSkip

/**
 * The shopper's shopping lists, and the one picked to be shown in detail.
 */
class ShoppingListsViewModel : SkipBaseViewModel() {

    /**
     * Empty until the first resource with data arrives; resources without data keep the previous
     * value.
     */
    private val _shoppingLists = MutableStateFlow<List<ShoppingListSkip>>(emptyList())
    val shoppingLists: CFlow<List<ShoppingListSkip>>
        get() = _shoppingLists.asCommonFlow()

    /**
     * Not observable: changing it notifies no watcher, and it lasts as long as the view model.
     */
    var selectedShoppingList: ShoppingListSkip? = null

    /**
     * Publishes the stored lists, then the fetched ones, which replace the stored ones.
     */
    fun loadShoppingLists() {
        // Each call launches another collection in clientScope, so two quick calls run two
        // fetches.
        clientScope.launch {
            object : NetworkBoundResource<List<ShoppingListSkip>, AllShoppingListsResponseSkip>() {
                override fun shouldFetch(data: List<ShoppingListSkip>?) = true
                /**
                 * Only offset 0 is requested, so lists past the first PAGE_SIZE (100) are never
                 * fetched.
                 */
                override suspend fun fetchFromNetwork() = SkipSDK.api.getShoppingLists(PAGE_SIZE, 0)
                override suspend fun saveNetworkResult(item: AllShoppingListsResponseSkip) =
                    SkipSDK.database.createShoppingLists(item.shoppingLists)
                override fun loadFromDb(): Flow<List<ShoppingListSkip>> =
                    flow { emit(SkipSDK.database.getAllShoppingLists()) }
            }.asFlow().collect { resource ->
                resource.data?.let { _shoppingLists.value = it }
            }
        }
    }

    companion object {
        /** All of the shopper's lists come in one page. */
        internal const val PAGE_SIZE = 100
    }
}
