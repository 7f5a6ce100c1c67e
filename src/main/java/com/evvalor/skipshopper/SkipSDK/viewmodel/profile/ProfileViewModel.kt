/*
 * Sends a profile edit through networkRequest, stores the returned shopper with createShopper in
 * the save step, and relays every request status on shopperUpdateStatus.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.profile

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import model.SkipShopperResponse
import model.UpdateShopperProfileRequestBody

/**
 * Edits the shopper's profile. A saved profile replaces the stored shopper, so SkipSDK.shopper
 * emits it again.
 */
class ProfileViewModel : SkipBaseViewModel() {
    /**
     * Without replay, a status emitted while no screen collects is lost, and emit waits until
     * collectors take it.
     */
    private val _shopperUpdateStatus = MutableSharedFlow<ResourceSkip<SkipShopperResponse>>()
    val shopperUpdateStatus: CFlow<ResourceSkip<SkipShopperResponse>>
        get() = _shopperUpdateStatus.asCommonFlow()

    fun updateShopperAccount(body: UpdateShopperProfileRequestBody) {
        // Each call starts its own request; overlapping calls can finish in any order, and the
        // last one saved stays stored.
        clientScope.launch {
            networkRequest(save = { item -> SkipSDK.database.createShopper(item.shopper) }) {
                SkipSDK.api.updateShopperAccount(body)
            }.collect { _shopperUpdateStatus.emit(it) }
        }
    }
}
