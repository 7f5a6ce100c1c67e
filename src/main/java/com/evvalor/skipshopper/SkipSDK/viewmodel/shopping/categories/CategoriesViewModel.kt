/*
 * Builds the browsing categories from the current store's stored PLU items. Items are grouped by
 * type, and each group is named by its type with the first letter in title case. A tobacco group
 * with no items, under the given name, is always appended last.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.currentTripCart
import kotlinx.coroutines.flow.MutableStateFlow
import model.PLUObjectGroupSkip
import model.PLUObjectParentSkip
import org.koin.core.component.inject
import java.util.Locale

/**
 * The store's PLU items grouped by category, for browsing; tobacco is a category of its own.
 */
class CategoriesViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()

    private val _rootCategories = MutableStateFlow<List<PLUObjectGroupSkip>>(emptyList())
    val rootCategories: CFlow<List<PLUObjectGroupSkip>> = _rootCategories.asCommonFlow()

    /**
     * Groups the current store's PLU items by their type; tobacco is asked of the clerk, so it is
     * always listed.
     */
    fun loadRootCategories(tobaccoName: String) {
        // Without a trip the previous categories stay.
        val storeId = currentTripCart()?.storeId ?: return
        val groups = database.getPLUListForStore(storeId).orEmpty()
            .groupBy { it.type }
            .map { (type, items) ->
                val name = type.replaceFirstChar { it.titlecase(Locale.getDefault()) }
                PLUObjectGroupSkip(name, ArrayList<PLUObjectParentSkip>(items), type)
            }
        val tobacco = PLUObjectGroupSkip(tobaccoName, arrayListOf(), tobaccoName.lowercase(Locale.getDefault()))
        // Any group whose type equals the tobacco type, ignoring case, is dropped, so tobacco
        // appears once and empty. For example, the name "Tobacco" gives the type "tobacco", which
        // also removes a "TOBACCO" group.
        _rootCategories.value = groups.filterNot { it.topLevelType.equals(tobacco.topLevelType, true) } + tobacco
    }
}
