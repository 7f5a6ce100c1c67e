/*
 * Runs the keypad flow for weighed cart items. The caller assigns itemsNeedingWeighed, the shopper
 * types a weight for each item, and setItemWeight stores it and moves on until every item has one,
 * then sends all the weights in one set-items call. The state is held in _items (whose quantity
 * becomes the typed weight), _currentIndex, _input (the keypad text) and the weighed set, and the
 * exposed CFlows are derived from these. On success _dismissWeighQueue turns true so the screen
 * can close, and every state is also forwarded to productAddEvents.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.weighQueue

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.currentTripCart
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.productAddEvents
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import model.ItemCodeQuantitySkip
import model.SetItemsRequestBody
import model.SkipCartItem
import org.koin.core.component.inject

/**
 * Weights typed on the keypad for one or more weighed items, then set on the cart together.
 */
class WeighQueueViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()

    /**
     * The raw keypad text, empty when nothing has been typed.
     */
    private val _input = MutableStateFlow("")
    private val _currentIndex = MutableStateFlow(0)
    private val _items = MutableStateFlow<List<SkipCartItem>>(emptyList())
    /**
     * Nothing in this class resets it to false, so it stays true after a successful send even if a
     * new queue is assigned.
     */
    private val _dismissWeighQueue = MutableStateFlow(false)

    /**
     * Indexes of the items weighed here so far.
     */
    private val weighed = mutableSetOf<Int>()

    /**
     * The items to weigh; once weighed here, their quantity is the weight. Setting them starts at
     * the first one.
     */
    var itemsNeedingWeighed: MutableList<SkipCartItem>
        get() = _items.value.toMutableList()
        set(value) {
            // toList stores a copy, and the getter hands out another copy, so editing either list
            // leaves the queue unchanged until it is assigned again.
            _items.value = value.toList()
            // Cleared before setCurrentIndex, so the first item opens empty rather than with the
            // weight of an old item at the same index.
            weighed.clear()
            // On an empty list setCurrentIndex returns early, and the index and input keep their
            // old values.
            setCurrentIndex(0)
        }

    /**
     * The weight typed so far, e.g. "1.25"; "0" before anything is typed.
     */
    val weightFromInput: CFlow<String> = _input.map { it.ifEmpty { "0" } }.asCommonFlow()

    /**
     * Null when the index is past the end, for example when the queue is empty.
     */
    val currentProduct: CFlow<SkipCartItem?> = combine(_items, _currentIndex) { items, index -> items.getOrNull(index) }.asCommonFlow()

    /**
     * For example, price "2.50" and input "1.2" give 3.0, which is then formatted by
     * makeValidCurrency; an unparseable price or an empty input counts as 0.
     */
    val weightedPrice: CFlow<CharSequence?> = combine(_items, _currentIndex, _input) { items, index, input ->
        items.getOrNull(index)?.let { makeValidCurrency((it.price.toDoubleOrNull() ?: 0.0) * (input.toDoubleOrNull() ?: 0.0)) }
    }.asCommonFlow()

    val dismissWeighQueue: CFlow<Boolean> = _dismissWeighQueue.asCommonFlow()

    /**
     * A digit or the decimal point; at most one point and two decimals.
     */
    fun inputText(text: String) {
        val current = _input.value
        val next = when {
            // A second decimal point is ignored.
            text == "." && current.contains(".") -> return
            // A leading point becomes "0.", so the input always parses.
            text == "." && current.isEmpty() -> "0."
            // Once two decimals are typed, further input is ignored; for example, "1.25" followed
            // by "3" stays "1.25".
            current.substringAfter(".", "").length >= 2 && current.contains(".") -> return
            // A lone "0" is replaced, so "0" then "5" gives "5" and repeated zeros collapse to a
            // single "0"; "0" then "." still gives "0.".
            current == "0" && text != "." -> text
            else -> current + text
        }
        // Input that would make the text longer than 7 characters is dropped; for example,
        // "1234.56" accepts nothing more.
        if (next.length <= 7) _input.value = next
    }

    fun deleteButtonClicked() {
        // On empty input, dropLast leaves it empty.
        _input.value = _input.value.dropLast(1)
    }

    /**
     * Switches to another item; a weight entered for it is shown for editing.
     */
    fun setCurrentIndex(index: Int) {
        // An index outside the queue is ignored, and the current item stays.
        val item = _items.value.getOrNull(index) ?: return
        _currentIndex.value = index
        // An item already weighed shows its stored weight for editing; the others start empty.
        _input.value = if (index in weighed) item.quantity else ""
    }

    /**
     * Keeps the typed weight for the current item and goes on to the next unweighed one; when
     * none is left the weights are set on the cart (added to what is there for a new weighing,
     * replacing it when editing) and the queue closes.
     */
    fun setItemWeight(edit: Boolean) {
        // Text that cannot be parsed counts as 0.0.
        val weight = _input.value.toDoubleOrNull() ?: 0.0
        // Zero, empty or "0." input leaves the item unweighed and the queue where it is.
        if (weight <= 0.0) return
        val items = _items.value.toMutableList()
        val index = _currentIndex.value
        // The typed text is stored, not the parsed number, so "1.50" stays "1.50"; a trailing
        // point is trimmed, so "2." becomes "2".
        items[index] = items[index].copy(quantity = _input.value.trimEnd('.'))
        _items.value = items
        weighed += index
        // The search starts from the first index, so items passed over through setCurrentIndex
        // come back; for example, with three items and {0, 2} weighed, next is 1.
        val next = items.indices.firstOrNull { it !in weighed }
        if (next != null) {
            setCurrentIndex(next)
            return
        }
        // Without a trip cart, nothing is sent and the queue stays open with the weights kept.
        val cart = currentTripCart() ?: return
        val weights = items.map { item ->
            val inCart = if (edit) 0.0 else cart.items.firstOrNull { it.completeItemCode == item.completeItemCode }?.quantity?.toDoubleOrNull() ?: 0.0
            // Two queue items with the same code are each computed against the cart and are both
            // sent.
            ItemCodeQuantitySkip(item.completeItemCode, inCart + (item.quantity.toDoubleOrNull() ?: 0.0))
        }
        // The cart in the response is written to the database as the trip cart.
        networkRequest(save = { response -> database.updateShoppingTripCart(response.cart) }) {
            api.setItems(SetItemsRequestBody(cart.id, weights))
        }.onEach { result ->
            productAddEvents.emit(result.mapData { it.cart })
            // On failure the queue stays open with every item weighed, so calling setItemWeight
            // again resends all the weights.
            if (result.status == ResourceStatus.SUCCESS) _dismissWeighQueue.value = true
        }.launchIn(clientScope)
    }
}
