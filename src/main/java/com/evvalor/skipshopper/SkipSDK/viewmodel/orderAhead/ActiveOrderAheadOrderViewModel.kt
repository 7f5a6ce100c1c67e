package com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import model.CartQueryOrderAheadStatus
import model.SkipCart
import model.SkipCartStatus
import model.SkipPreperationStatus
import org.koin.core.component.inject

/**
 * Live state of the shopper's placed order-ahead orders while the store prepares them.
 */
class ActiveOrderAheadOrderViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()

    private val _incompleteOACarts = MutableStateFlow<ResourceSkip<List<SkipCart>>>(ResourceSkip.uninitialized())
    val incompleteOACarts: CFlow<ResourceSkip<List<SkipCart>>> = _incompleteOACarts.asCommonFlow()

    private var connection: Job? = null

    /**
     * Ids of the orders followed: not completed when first seen, kept until their completion has
     * been delivered.
     */
    private val followedCartIds = mutableSetOf<Int>()

    /**
     * Follows the shopper's placed orders; the backend pushes no updates here, so they are
     * fetched again every few seconds. Calling it again while connected does nothing.
     */
    fun connectToShopperWebsocket() {
        if (connection?.isActive == true) return
        connection = clientScope.launch {
            while (isActive) {
                refreshOrders()
                delay(REFRESH_INTERVAL_MILLIS)
            }
        }
    }

    private suspend fun refreshOrders() {
        networkRequest(save = { response -> database.createCarts(response.carts) }) {
            api.getCartsForShopper(
                limit = ORDERS_LIMIT,
                offset = 0,
                orderAhead = CartQueryOrderAheadStatus.ONLY,
                statuses = listOf(SkipCartStatus.TENDERED)
            )
        }.collect { result ->
            if (result.status == ResourceStatus.LOADING) return@collect
            _incompleteOACarts.value = result.mapData { response ->
                response.carts.filter { cart ->
                    val incomplete = cart.orderAheadInfo?.preparationStatus != SkipPreperationStatus.COMPLETED
                    (incomplete || cart.id in followedCartIds).also { if (incomplete) followedCartIds += cart.id }
                }
            }
            result.data?.carts?.filter { it.orderAheadInfo?.preparationStatus == SkipPreperationStatus.COMPLETED }
                ?.forEach { followedCartIds -= it.id }
        }
    }

    private companion object {
        const val REFRESH_INTERVAL_MILLIS = 10_000L
        const val ORDERS_LIMIT = 20
    }
}
