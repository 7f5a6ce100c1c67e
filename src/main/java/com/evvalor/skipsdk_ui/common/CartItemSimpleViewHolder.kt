/*
 * Looks up the row's three views once, when the holder is made; the non-null types make a missing
 * id fail there with a NullPointerException.
 */
package com.evvalor.skipsdk_ui.common

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R

/**
 * A one-line item row (object_cart_item_simple): a check box, the description and a price.
 */
class CartItemSimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  val itemCheckbox: View = view.findViewById(R.id.itemCheckbox)
  val itemDescriptionText: TextView = view.findViewById(R.id.itemDescriptionText)
  val itemPriceText: TextView = view.findViewById(R.id.itemPriceText)
}
