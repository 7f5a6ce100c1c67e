/*
 * Shows PLU search results as tappable rows with alternating backgrounds and reports the tapped
 * item to a listener. Rows reuse the simple cart item layout with the checkbox and price hidden,
 * and searchByCode picks whether the label includes the UPC.
 */
package com.evvalor.skipsdk_ui.shopping.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.CartItemSimpleViewHolder
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.remove

import model.PLUObjectSkip

class SearchResultsAdapter(
    val searchResultsAdapterListener: SearchResultsAdapterListener,
    internal var searchResultsItems: List<PLUObjectSkip> = ArrayList(),
    val searchByCode: Boolean = false
) : RecyclerView.Adapter<CartItemSimpleViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemSimpleViewHolder =
        CartItemSimpleViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.object_cart_item_simple, parent, false)
        )

    override fun onBindViewHolder(holder: CartItemSimpleViewHolder, position: Int) {
        val item = searchResultsItems[position]
        // Done on every bind so that a recycled row never shows a checkbox.
        holder.itemCheckbox.remove()
        holder.itemDescriptionText.text = if (searchByCode) {
            item.displayNameWithUpc
        } else {
            item.displayName
        }
        // Even positions get the alternate color and odd positions the primary one, so position 0
        // is alternate, 1 is primary and 2 is alternate.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.skip_mco_list_alternate_color))
        } else {
            holder.itemView.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.skip_mco_primary_color))
        }
        // The listener gets the item captured at bind time, not one looked up by position at click
        // time.
        holder.itemView.setOnClickListener {
            searchResultsAdapterListener.itemSelected(item)
        }
        // Hidden on every bind, so search rows show only the label.
        holder.itemPriceText.hide()
    }

    override fun getItemCount(): Int = searchResultsItems.size

    interface SearchResultsAdapterListener {
        fun itemSelected(item: PLUObjectSkip)
    }
}
