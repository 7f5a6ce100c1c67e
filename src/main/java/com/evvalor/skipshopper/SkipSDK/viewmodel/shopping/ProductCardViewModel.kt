/*
 * Holds the product shown on the product card and the quantity the shopper picks for it, and
 * derives the displayed quantity and price total from that one state flow. setCurrentProduct must
 * run first; until then the add, update and remove calls return without doing anything. Each save
 * sends the item's quantity to the cart API, and for order-ahead carts also sends its note. It
 * then stores the returned cart and reports every result on the shared productAddEvents flow.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.mapData
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import model.ItemCodeQuantitySkip
import model.OrderAheadProductNotesRequestBody
import model.ProductNoteSkip
import model.SetItemsRequestBody
import model.SkipCart
import model.SkipCartItem
import model.SkipCartItemType
import model.SkipCartResponse
import model.SkipReplacementPreference
import org.koin.core.component.inject

/**
 * The product card: quantity (or weight), total, notes and adding, updating or removing the item.
 */
class ProductCardViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val database: SkipDatabase by inject()
    private val api: SkipApiInterface by inject()

    private var product: SkipCartItem? = null
    private var edit = false

    private val _quantity = MutableStateFlow(0.0)

    /**
     * Whole units, or the weight with up to two decimals for weighed items.
     */
    val quantity: CFlow<String> = _quantity.map { formatQuantity(it) }.asCommonFlow()

    /**
     * Price times quantity, with an unparsable price counted as 0.0, and null while no product is
     * set; for example, price "2.50" at quantity 3.0 gives makeValidCurrency(7.5).
     */
    val total: CFlow<CharSequence?> = _quantity.map { quantity ->
        product?.let { makeValidCurrency((it.price.toDoubleOrNull() ?: 0.0) * quantity) }
    }.asCommonFlow()

    val productAdd: CFlow<ResourceSkip<SkipCart>> = productAddEvents.asCommonFlow()

    /**
     * What the store does if an order-ahead item is unavailable; set by the preference sheet.
     */
    var replacementPreference: SkipReplacementPreference? = null

    fun setCurrentProduct(product: SkipCartItem, edit: Boolean) {
        this.product = product
        this.edit = edit
        replacementPreference = product.note?.replacementPreference
        val quantity = product.quantity.toDoubleOrNull() ?: 0.0
        // Editing keeps the cart's quantity as it is, even 0.0. A new unit item starts at 1.0 or
        // more, so a quantity of "0" or an unparsable one shows 1.
        _quantity.value = when {
            edit -> quantity
            // A new weighed item has no weight until it is weighed.
            product.type == SkipCartItemType.WEIGHTED || product.weighable -> 0.0
            else -> quantity.coerceAtLeast(1.0)
        }
    }

    /**
     * Whole values print without decimals and others with two: 3.0 gives "3" and 1.256 gives
     * "1.26". String.format uses the default locale, so the separator may be a comma.
     */
    private fun formatQuantity(quantity: Double): String =
        if (quantity % 1.0 == 0.0) quantity.toLong().toString() else String.format("%.2f", quantity)

    fun incrementQuantity() {
        _quantity.value = _quantity.value + 1
    }

    fun decrementQuantity() {
        // Never goes below 0.0; from 0.4 a decrement gives 0.0.
        _quantity.value = (_quantity.value - 1).coerceAtLeast(0.0)
    }

    /**
     * A new item adds its quantity to what the cart has of it; an edited one is set to it.
     */
    fun addOrUpdate() {
        val product = product ?: return
        val inCart = currentTripCart()?.items?.firstOrNull { it.completeItemCode == product.completeItemCode }
        // For a new item the request carries the sum: 2 in the cart plus 3 chosen sends 5.
        val quantity = if (edit) _quantity.value else (inCart?.quantity?.toDoubleOrNull() ?: 0.0) + _quantity.value
        saveItem(product, quantity, product.note?.notes)
    }

    fun removeItem() {
        // Removal sends 0.0, which also skips the note request in saveItem.
        product?.let { saveItem(it, 0.0, null) }
    }

    /**
     * Items that need notes (order ahead): the note is saved with the item.
     */
    fun addOrUpdateProductWithNotes(notes: String) {
        val product = product ?: return
        // A new item with notes is saved with at least 1.0; an edited one keeps its quantity, 0.0
        // included.
        saveItem(product, if (edit) _quantity.value else _quantity.value.coerceAtLeast(1.0), notes)
    }

    /**
     * Sets the item's quantity; in an order-ahead cart the item's note and replacement preference
     * are then saved among the cart's other notes.
     */
    private fun saveItem(product: SkipCartItem, quantity: Double, notes: String?) {
        // Without a stored trip nothing is sent and no event is emitted.
        val cart = currentTripCart() ?: return
        clientScope.launch {
            networkRequest(save = { response: SkipCartResponse -> database.updateShoppingTripCart(response.cart) }) {
                val response = api.setItems(SetItemsRequestBody(cart.id, listOf(ItemCodeQuantitySkip(product.completeItemCode, quantity))))
                // The set-items response is the result unless the cart is order ahead and the item
                // is kept; otherwise the notes response is returned and stored.
                if (!cart.isOrderAheadCart() || quantity <= 0.0) return@networkRequest response
                val note = ProductNoteSkip(product.completeItemCode, notes, replacementPreference ?: SkipReplacementPreference.remove_item)
                // Notes come from the cart as read before the request. The item's old note is
                // dropped and the new one appended, so the request carries the whole list.
                val otherNotes = cart.orderAheadInfo?.productNotes.orEmpty().filter { it.itemCode != note.itemCode }
                api.setOrderAheadNotes(OrderAheadProductNotesRequestBody(cart.id, otherNotes + note))
            }.collect { productAddEvents.emit(it.mapData { response -> response.cart }) }
        }
    }
}
