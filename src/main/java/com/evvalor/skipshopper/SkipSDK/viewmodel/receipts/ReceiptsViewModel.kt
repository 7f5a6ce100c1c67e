/*
 * Serves a shopper's TENDERED carts as paged data, with 100 carts per page keyed by offset. It
 * also fetches store details for a cart and emails receipts on demand. Each on-demand call
 * launches a coroutine on clientScope and emits a ResourceSkip success or error to its own shared
 * flow.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.receipts

import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.kuuurt.paging.multiplatform.Pager
import com.kuuurt.paging.multiplatform.PagingResult
import com.kuuurt.paging.multiplatform.helpers.cachedIn

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

import model.MessageResponseSkip
import model.SkipCart
import model.SkipCartStatus
import model.StoreAndRetailer

class ReceiptsViewModel : SkipBaseViewModel() {
    private val pageSize: Int = 100

    val pager = Pager(
        clientScope = clientScope, config = PagingConfig(
            pageSize = pageSize,
            enablePlaceholders = false,
            initialLoadSize = pageSize,
        ),
        initialKey = 0,
        getItems = { key, _ ->
            val carts: List<SkipCart> = try {
                val paidStatus = listOf(SkipCartStatus.TENDERED)
                // For example, key 200 asks for up to 100 carts starting at offset 200.
                SkipSDK.api.getCartsForShopper(statuses = paidStatus, limit = pageSize, offset = key).carts
            } catch (exception: Exception) {
                // A failed fetch becomes an empty page, and its nextKey is null, so paging ends
                // there instead of raising an error.
                print(exception)
                listOf()
            }
            // Keys are offsets, so neighbouring pages are one page size apart; a short page is the last
            PagingResult(
                items = carts,
                currentKey = key,
                prevKey = { if (key == 0) null else key - pageSize },
                nextKey = { (key + pageSize).takeIf { carts.size == pageSize } },
            )
        }
    )

    /**
     * replay = 1 keeps the latest store result for collectors that subscribe after it was emitted.
     */
    private val _storeAndRetailer = MutableSharedFlow<ResourceSkip<StoreAndRetailer>>(replay = 1)

    /**
     * With no replay, emit waits until the current collectors take the value. A value emitted
     * while nothing collects is dropped.
     */
    private val _emailingReceipt = MutableSharedFlow<ResourceSkip<MessageResponseSkip>>()

    val pagingData: CFlow<PagingData<SkipCart>>
        get() = pager.pagingData.cachedIn(clientScope).asCommonFlow()

    val storeAndRetailer: CFlow<ResourceSkip<StoreAndRetailer>>
        get() = _storeAndRetailer.asCommonFlow()

    val emailingReceipt: CFlow<ResourceSkip<MessageResponseSkip>>
        get() = _emailingReceipt.asCommonFlow()

    fun getStoreAndRetailerForCart(storeId: Int) {
        clientScope.launch {
            try {
                _storeAndRetailer.emit(ResourceSkip.success(SkipSDK.api.getStoreAndRetailer(storeId)))
            } catch (exception: Exception) {
                // exception.message may be null, and it is passed to the error resource as is.
                _storeAndRetailer.emit(ResourceSkip.error(exception.message))
            }
        }
    }

    fun emailReceipt(cartId: Int) {
        clientScope.launch {
            try {
                _emailingReceipt.emit(ResourceSkip.success(SkipSDK.api.emailReceipt(cartId)))
            } catch (exception: Exception) {
                _emailingReceipt.emit(ResourceSkip.error(exception.message))
            }
        }
    }
}
