/*
 * Looks up the row's five views once, when the holder is made, so binding reuses them; each lookup
 * ends in !!, so a layout missing any of these ids fails at construction with a
 * NullPointerException.
 */
package com.evvalor.skipsdk_ui.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R

/**
 * A payment method row (object_payment_method_row): the preferred banner above the method's image,
 * description and last four digits.
 */
class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val preferredCardTopLayout: View = itemView.findViewById(R.id.preferredCardTopLayout)!!
    val paymentMethodDetailsLayout: View = itemView.findViewById(R.id.paymentMethodDetailsLayout)!!
    val lastFour: TextView = itemView.findViewById(R.id.lastFour)!!
    val description: TextView = itemView.findViewById(R.id.description)!!
    val paymentMethodImage: ImageView = itemView.findViewById(R.id.paymentMethodImage)!!
}
