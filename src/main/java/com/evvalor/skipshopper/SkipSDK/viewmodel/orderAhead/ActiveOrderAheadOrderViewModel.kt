/*
 * Keeps a live list of the shopper's placed order-ahead carts that are still being prepared.
 * connectToShopperWebsocket starts a one-shot load of tendered order-ahead carts and opens a
 * socket on the shopper's channel. The loaded list and every pushed cart both pass through emit,
 * which filters what incompleteOACarts shows. followedCartIds is shared by both paths: a cart
 * enters it when seen incomplete and leaves once its completed state has been published, so a
 * completion is shown once and then dropped. onCleared disconnects the socket.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipAuthenticationWrapper
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.di.skipJson
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.socket.toSocketMessage
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.serialization.json.decodeFromJsonElement
import model.CartQueryOrderAheadStatus
import model.SkipCart
import model.SkipCartStatus
import model.SkipPreperationStatus
import model.SkipSocketCart
import model.toSkipCart
import org.koin.core.component.inject
import org.phoenixframework.Socket

/**
 * Live state of the shopper's placed order-ahead orders while the store prepares them.
 */
class ActiveOrderAheadOrderViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()
    private val authWrapper: SkipAuthenticationWrapper by inject()

    /**
     * Starts uninitialized; loadOrders skips LOADING results, and socket pushes always publish
     * success, so after the first result this holds success or error.
     */
    private val _incompleteOACarts = MutableStateFlow<ResourceSkip<List<SkipCart>>>(ResourceSkip.uninitialized())
    val incompleteOACarts: CFlow<ResourceSkip<List<SkipCart>>> = _incompleteOACarts.asCommonFlow()

    /**
     * Being non-null is the guard that turns a second connectToShopperWebsocket call into a no-op.
     */
    private var socket: Socket? = null

    /**
     * Ids of the orders followed: not completed when first seen, kept until their completion has
     * been delivered.
     */
    private val followedCartIds = mutableSetOf<Int>()

    /**
     * Loads the shopper's placed orders, then follows them on the shopper's channel of the
     * backend's socket, which pushes each changed cart. Each (re)connection is signed with the
     * shopper's token of that moment. Calling it again while connected does nothing.
     */
    fun connectToShopperWebsocket() {
        if (socket != null) return
        // Without a stored shopper there is no customer id for the topic, so nothing is loaded or
        // connected and socket stays null, letting a later call try again.
        val shopper = database.skipShopperQuery.executeAsOneOrNull() ?: return
        // The load runs alongside the socket setup: a load result replaces the whole list, while a
        // push merges into whatever list is current at that moment.
        clientScope.launch { loadOrders() }
        socket = Socket(SkipSDKSettings.SKIP_SOCKET_ENDPOINT, { mapOf("token" to authWrapper.authentication.value?.token) }).apply {
            // The topic is the shopper topic prefix followed by the customer id, so each shopper
            // only receives their own carts.
            channel(SkipSDKSettings.SHOPPER_SOCKET_TOPIC + shopper.customerId).apply {
                on(SkipSDKSettings.CART_SOCKET_EVENT) { message ->
                    clientScope.launch {
                        // The socket cart is converted to the shared SkipCart type before it is
                        // stored and published.
                        val cart = skipJson.decodeFromJsonElement<SkipSocketCart>(message.toSocketMessage().payload).toSkipCart()
                        database.createCarts(listOf(cart))
                        // Drops any entry with the same id and appends the pushed cart at the end,
                        // e.g. [1, 2, 3] with cart 2 pushed becomes [1, 3, 2], before emit filters
                        // it.
                        emit(ResourceSkip.success(_incompleteOACarts.value.data.orEmpty().filter { it.id != cart.id } + cart))
                    }
                }
                join()
            }
            connect()
        }
    }

    override fun onCleared() {
        socket?.disconnect()
    }

    /**
     * Fetches at most ORDERS_LIMIT tendered order-ahead carts from offset 0; the save step stores
     * them in the database.
     */
    private suspend fun loadOrders() {
        networkRequest(save = { response -> database.createCarts(response.carts) }) {
            api.getCartsForShopper(
                limit = ORDERS_LIMIT,
                offset = 0,
                orderAhead = CartQueryOrderAheadStatus.ONLY,
                statuses = listOf(SkipCartStatus.TENDERED)
            )
        }.collect { result ->
            if (result.status != ResourceStatus.LOADING) emit(result.mapData { it.carts })
        }
    }

    /**
     * A cart without order-ahead info counts as incomplete. Example: cart 7 preparing is shown and
     * followed; a push of 7 completed is still shown because it is followed, then unfollowed; a
     * later list with 7 completed drops it. A completed cart never seen incomplete is never shown.
     */
    private fun emit(result: ResourceSkip<List<SkipCart>>) {
        _incompleteOACarts.value = result.mapData { carts ->
            carts.filter { cart ->
                val incomplete = cart.orderAheadInfo?.preparationStatus != SkipPreperationStatus.COMPLETED
                (incomplete || cart.id in followedCartIds).also { if (incomplete) followedCartIds += cart.id }
            }
        }
        result.data?.filter { it.orderAheadInfo?.preparationStatus == SkipPreperationStatus.COMPLETED }
            ?.forEach { followedCartIds -= it.id }
    }

    private companion object {
        /**
         * Orders beyond the first 20 only appear once the socket pushes them.
         */
        const val ORDERS_LIMIT = 20
    }
}
