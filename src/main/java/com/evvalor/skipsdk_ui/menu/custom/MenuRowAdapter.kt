/*
 * Holds generic title/detail/action rows and binds them into one shared row layout. Header rows
 * and item rows differ only in which optional fields they set. Other adapters reuse the view
 * holder with the same layout.
 */
package com.evvalor.skipsdk_ui.menu.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R

/**
 * One row of a menu list: a title, an optional detail line and an optional action button. A row
 * without onClick is not clickable.
 */
class MenuRow(
    val title: String,
    val detail: String? = null,
    val action: String? = null,
    val onAction: (() -> Unit)? = null,
    val onClick: (() -> Unit)? = null
)

/**
 * The plain list of the menu screens.
 */
class MenuRowAdapter : RecyclerView.Adapter<MenuRowAdapter.MenuRowViewHolder>() {

    class MenuRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.rowTitleText)!!
        val detail: TextView = itemView.findViewById(R.id.rowDetailText)!!
        val action: Button = itemView.findViewById(R.id.rowActionButton)!!
    }

    /**
     * Every assignment triggers a full redraw; there is no diffing, so replacing a long list
     * redraws every row.
     */
    var rows: List<MenuRow> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuRowViewHolder =
        MenuRowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.object_menu_row, parent, false))

    override fun onBindViewHolder(holder: MenuRowViewHolder, position: Int) {
        val row = rows[position]
        holder.title.text = row.title
        holder.detail.text = row.detail
        // Detail is hidden when null or empty. The action button is hidden only when its text is
        // null, so an empty string still shows an empty button.
        holder.detail.visibility = if (row.detail.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.action.text = row.action
        holder.action.visibility = if (row.action == null) View.GONE else View.VISIBLE
        // The listener is always attached, but it does nothing when the row has no onAction.
        holder.action.setOnClickListener { row.onAction?.invoke() }
        // Passing null clears any listener a recycled holder kept from its previous row.
        holder.itemView.setOnClickListener(row.onClick?.let { onClick -> View.OnClickListener { onClick() } })
        // Needed after the listener call because setOnClickListener turns clickable on but passing
        // null never turns it off.
        holder.itemView.isClickable = row.onClick != null
    }

    override fun getItemCount(): Int = rows.size
}
