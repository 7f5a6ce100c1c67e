/*
 * Lets the shopper pick a tobacco kind, loads the store's tobacco list and sends the chosen brand
 * and quantity as a help action on the current trip cart. selectTobaccoType must be called first,
 * because it sets the kind that both selectedTobaccoOptions and requestTobacco read, and it starts
 * the list load. The list is shown from the database first and is then replaced by the server's
 * copy, which is also cached. Request progress arrives on requestingTobacco as ResourceSkip states
 * that carry the returned cart.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.currentTripCart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.AddActionRequestType
import model.CategoryTobaccoObject
import model.HelpActionRequestBody
import model.SkipCart
import model.TobaccoType
import org.koin.core.component.inject

/**
 * A tobacco product asked of the clerk: the kind, then a brand and quantity from the store's
 * tobacco list, sent as a help request on the cart.
 */
class TobaccoRequestViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()

    private val _selectedTobaccoType = MutableStateFlow<TobaccoType?>(null)
    val selectedTobaccoType: CFlow<TobaccoType?> = _selectedTobaccoType.asCommonFlow()

    private val _tobaccoOptions = MutableStateFlow<List<CategoryTobaccoObject>>(emptyList())

    /**
     * The brands and quantities offered for the selected kind; null until the list is loaded.
     */
    val selectedTobaccoOptions: CFlow<CategoryTobaccoObject?> =
        combine(_selectedTobaccoType, _tobaccoOptions) { type, options -> options.firstOrNull { it.type == type } }.asCommonFlow()

    /**
     * The flow has no replay, so states emitted while nothing collects are lost; the 16-slot
     * buffer keeps a slow collector from holding up the request.
     */
    private val _requestingTobacco = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
    val requestingTobacco: CFlow<ResourceSkip<SkipCart>> = _requestingTobacco.asCommonFlow()

    fun selectTobaccoType(type: TobaccoType) {
        _selectedTobaccoType.value = type
        // The list loads once per view model and later selections reuse it; only an empty list (no
        // cache and a failed server call) triggers another load.
        if (_tobaccoOptions.value.isEmpty()) loadTobaccoOptions()
    }

    private fun loadTobaccoOptions() {
        clientScope.launch {
            // orEmpty turns a missing cache into an empty list, so the matching options stay null
            // until the server answers.
            _tobaccoOptions.value = database.getTobaccoOptionsList().orEmpty()
            try {
                val options = api.loadTobaccoOptions()
                // The list is cached before it is published, so a later load without network can
                // still start from it.
                database.createTobaccoOptionsList(options)
                _tobaccoOptions.value = options
            } catch (e: Exception) {
                // The stored list stays.
            }
        }
    }

    fun requestTobacco(brand: String, quantity: String) {
        val cartId = currentTripCart()?.id ?: return
        // With no trip cart or no selected kind, nothing is sent and nothing is emitted.
        val type = _selectedTobaccoType.value?.name?.lowercase() ?: return
        // For example, brand Acme and quantity 2 give a note ending in ", Acme, 2", after the
        // lower-cased enum name of the kind.
        val note = "Tobacco request: $type, $brand, $quantity"
        networkRequest(save = { response -> database.updateShoppingTripCart(response.cart) }) {
            api.addAction(HelpActionRequestBody(cartId, AddActionRequestType.help, note))
        }.onEach { _requestingTobacco.emit(it.mapData { response -> response.cart }) }
            .launchIn(clientScope)
    }
}
