/*
 * Lists retailers in the shared menu row layout, pairing each with its favorite by retailer id. A
 * tap passes the retailer and its favorite, or null, to the listener. The two lists are set
 * separately and neither setter refreshes the rows, so the caller must notify after setting both.
 */
package com.evvalor.skipsdk_ui.menu.lists.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import model.QuickySkip
import model.SkipRetailer

/**
 * One row per retailer with the name and size of its favorite, if it has one.
 */
class FavoritesRetailerListAdapter(private val listener: FavoritesRetailerListListener) :
    RecyclerView.Adapter<MenuRowAdapter.MenuRowViewHolder>() {

    interface FavoritesRetailerListListener {
        fun retailerSelected(retailer: SkipRetailer, favorite: QuickySkip?)
    }

    private var favorites: List<QuickySkip> = listOf()
    private var retailers: List<SkipRetailer> = listOf()

    fun setFavoritesList(list: List<QuickySkip>) {
        favorites = list
    }

    fun setRetailerList(list: List<SkipRetailer>) {
        retailers = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuRowAdapter.MenuRowViewHolder =
        MenuRowAdapter.MenuRowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.object_menu_row, parent, false))

    override fun onBindViewHolder(holder: MenuRowAdapter.MenuRowViewHolder, position: Int) {
        val retailer = retailers[position]
        // The first favorite with a matching retailerId wins. If none matches, the result is null,
        // the detail line is hidden and the listener receives null.
        val favorite = favorites.firstOrNull { it.retailerId == retailer.id }
        holder.title.text = retailer.displayName
        holder.detail.text = favorite?.let {
            holder.itemView.context.getString(R.string.skip_mco_favorites_item_count, it.items.size)
        }
        holder.detail.visibility = if (favorite == null) View.GONE else View.VISIBLE
        // The action button is always hidden, because this list only uses row taps.
        holder.action.visibility = View.GONE
        holder.itemView.setOnClickListener { listener.retailerSelected(retailer, favorite) }
    }

    /**
     * Row count follows retailers alone; favorites without a listed retailer never appear.
     */
    override fun getItemCount(): Int = retailers.size
}
