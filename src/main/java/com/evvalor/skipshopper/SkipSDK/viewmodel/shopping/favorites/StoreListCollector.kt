package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.favorites

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getCompletedCartsForStores
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import kotlinx.coroutines.flow.FlowCollector
import model.SkipStore

class StoreListCollector(val viewModel: FavoritesViewModel) : FlowCollector<ResourceSkip<List<SkipStore>?>> {
    override suspend fun emit(value: ResourceSkip<List<SkipStore>?>) {
        // A response without data is ignored and no carts are fetched.
        if (value.data != null) {
            val storeIds = value.data.map { s -> s.id };
            // The current cart's type decides which kind of completed carts supplies the candidate
            // items; without a shopping trip, Scan & Go carts do.
            val isOrderAhead = SkipSDK.database.getShoppingTripData()?.let { isOrderAheadCart(it.cart) } ?: false;

            SkipSDK.getCompletedCartsForStores(storeIds, isOrderAhead)
                .collect(PossibleFavoriteItemsCollector(viewModel));
        }
    }
}
