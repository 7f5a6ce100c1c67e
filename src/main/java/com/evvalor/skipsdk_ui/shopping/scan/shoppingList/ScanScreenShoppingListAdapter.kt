package com.evvalor.skipsdk_ui.shopping.scan.shoppingList

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvalor.skipsdk_ui.R

import model.ShoppingListItemSkip
import model.ShoppingListSkip

class ScanScreenShoppingListAdapter(internal val shoppingList: ShoppingListSkip
) : RecyclerView.Adapter<ScanScreenShoppingListAdapter.ShoppingListCheckoffItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShoppingListCheckoffItem(
        LayoutInflater.from(parent.context).inflate(R.layout.object_shopping_list_checkoff_item, parent, false)
    )

    override fun onBindViewHolder(holder: ShoppingListCheckoffItem, position: Int) {
        val item: ShoppingListItemSkip = shoppingList.items[position]
        holder.shoppingListItem.text = item.name
        // Both branches set paintFlags and alpha because rows are recycled. Without the else
        // branch, a reused row would keep another item's strike-through and half opacity. Only the
        // strike-through flag is toggled; the other paint flags stay.
        if (item.completed) {
            holder.shoppingListItem.paintFlags = holder.shoppingListItem.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.shoppingListItem.alpha = .5f
        } else {
            holder.shoppingListItem.paintFlags = holder.shoppingListItem.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.shoppingListItem.alpha = 1f
        }

        // The toggle changes the shared item in shoppingList itself, so the state lasts past this
        // row. All rows are then rebound.
        holder.itemView.setOnClickListener {
            item.completed = !item.completed
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = shoppingList.items.size

    class ShoppingListCheckoffItem(view: View) : RecyclerView.ViewHolder(view) {
        val shoppingListItem: TextView = view.findViewById(R.id.shoppingListItem)
    }
}
