/*
 * Binds nearby stores to list rows showing name, address and, when a location fix exists,
 * distance. A tap on a row passes that row's store to the StoreListListener. The caller fills the
 * stores list and must refresh the adapter itself.
 */
package com.evvalor.skipsdk_ui.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.toString
import model.SkipStore

/**
 * The nearby stores; a tap hands the store to the listener.
 */
internal class StoresListAdapter(private val listener: StoreListListener) : RecyclerView.Adapter<StoresListAdapter.StoreViewHolder>() {

    interface StoreListListener {
        fun storeSelected(store: SkipStore)
    }

    class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val storeNameText: TextView = view.findViewById(R.id.storeNameText)!!
        val addressText: TextView = view.findViewById(R.id.addressText)!!
        val distanceText: TextView = view.findViewById(R.id.distanceText)!!
    }

    /**
     * Assigning this list does not refresh the rows; a notify call on the adapter must follow.
     */
    var stores: List<SkipStore> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder =
        StoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.object_store_list_row, parent, false))

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val store = stores[position]
        // A store with no name is labelled by its city instead.
        holder.storeNameText.text = store.name ?: store.city
        holder.addressText.text = "${store.address}, ${store.city}"
        // Distance appears only while the SDK holds a last known location; otherwise the line is
        // removed from the layout, so a recycled row never shows an old store's distance.
        if (SkipSDK.maybeGetLastKnownLocation() != null) {
            // The distance is formatted by the SDK helper toString(1) and inserted into the "miles
            // away" string resource.
            holder.distanceText.text = holder.itemView.context.getString(R.string.skip_mco_distance_miles_away, store.calculatedDistance.toString(1))
            holder.distanceText.visibility = View.VISIBLE
        } else {
            holder.distanceText.visibility = View.GONE
        }
        // The lambda captures this position's store, so a recycled holder always reports the store
        // it is currently showing.
        holder.itemView.setOnClickListener { listener.storeSelected(store) }
    }

    override fun getItemCount(): Int = stores.size
}
