/*
 * Exposes the shopper's payment methods as one list: the host app's configured wallets, then
 * stored cards, then zipline methods. loadPaymentMethods runs a NetworkBoundResource that always
 * fetches and replaces the stored methods with the fetched ones. setPreferredPaymentMethod sends
 * the new preference, stores the returned card and calls loadPaymentMethods again, publishing each
 * request status on updatingPaymentMethod.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.payments

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import model.PaymentMethodParentSkip
import model.PaymentMethodResponseSkip
import model.PaymentMethodSkip
import model.PaymentMethodsResponseSkip
import model.SkipRetailer
import model.UpdatePaymentMethodRequestBody

/**
 * The payment methods offered to the shopper: the host app's methods first, then the saved cards
 * and the store cards.
 */
class PaymentMethodsViewModel : SkipBaseViewModel() {
    /**
     * Starts empty; results without data keep the previous list, because only non-null data is
     * published.
     */
    private val _paymentMethods = MutableStateFlow<List<PaymentMethodParentSkip>>(emptyList())
    val paymentMethods: CFlow<List<PaymentMethodParentSkip>>
        get() = _paymentMethods.asCommonFlow()

    /**
     * No replay or buffer: emit waits for collectors, and statuses emitted while nothing collects
     * are lost.
     */
    private val _updatingPaymentMethod = MutableSharedFlow<ResourceSkip<PaymentMethodResponseSkip>>()
    val updatingPaymentMethod: CFlow<ResourceSkip<PaymentMethodResponseSkip>>
        get() = _updatingPaymentMethod.asCommonFlow()

    /**
     * The stored retailers, whose images the store cards show.
     */
    val retailers: List<SkipRetailer>
        get() = SkipSDK.database.allRetailers

    /**
     * Publishes the stored methods, then the fetched ones, which replace the stored ones.
     */
    fun loadPaymentMethods() {
        clientScope.launch {
            object : NetworkBoundResource<List<PaymentMethodParentSkip>, PaymentMethodsResponseSkip>() {
                override fun shouldFetch(data: List<PaymentMethodParentSkip>?) = true
                override suspend fun fetchFromNetwork() = SkipSDK.api.getPaymentMethods()
                override suspend fun saveNetworkResult(item: PaymentMethodsResponseSkip) {
                    // Every stored method is removed before the new ones are inserted, so methods
                    // gone from the server also disappear locally.
                    SkipSDK.database.removeAllPaymentMethods()
                    SkipSDK.database.createPaymentMethods(item.paymentMethods)
                    SkipSDK.database.createZiplinePaymentMethods(item.ziplineMethods)
                }
                override fun loadFromDb(): Flow<List<PaymentMethodParentSkip>> = flow {
                    // Wallets come from the SDK config rather than the database, so they are
                    // listed even when nothing is stored.
                    emit(SkipSDKSettings.config.wallets + SkipSDK.database.getAllPaymentMethods() +
                        SkipSDK.database.getAllZiplinePaymentMethods())
                }
            }.asFlow().collect { resource ->
                resource.data?.let { _paymentMethods.value = it }
            }
        }
    }

    /**
     * Makes the card the shopper's preferred one, then lists the methods again.
     */
    fun setPreferredPaymentMethod(paymentMethod: PaymentMethodSkip) {
        // A method without an id cannot be sent, so nothing is requested or published.
        val id = paymentMethod.id ?: return
        clientScope.launch {
            // loadPaymentMethods launches its own coroutine, so the reload does not hold up the
            // status emitted for this request.
            networkRequest(save = { item ->
                SkipSDK.database.updatePaymentMethod(item.paymentMethod)
                loadPaymentMethods()
            }) {
                // The description is sent back unchanged along with the id.
                SkipSDK.api.updatePaymentMethod(UpdatePaymentMethodRequestBody(paymentMethod.description, id, true))
            }.collect { _updatingPaymentMethod.emit(it) }
        }
    }
}
