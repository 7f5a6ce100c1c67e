/*
 * Binds a list of category groups to horizontal header cells, each showing the group's
 * description. The list is replaced as a whole through setCategories. A tap on a cell passes that
 * group to the CategoryListListener given at construction.
 */
package com.evvalor.skipsdk_ui.shopping.categories.header

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import model.PLUObjectGroupSkip

/**
 * The root categories side by side; a tap reports the category.
 */
class CategoriesHorizontalHeaderAdapter(private val listener: CategoryListListener) :
  RecyclerView.Adapter<CategoriesHorizontalHeaderAdapter.CategoryViewHolder>() {

  /**
   * Starts empty, so no cells are drawn until setCategories is first called.
   */
  private var categories: List<PLUObjectGroupSkip> = emptyList()

  /**
   * Keeps the caller's list by reference and redraws everything with no diffing, so every call
   * rebinds every visible cell.
   */
  fun setCategories(categories: List<PLUObjectGroupSkip>) {
    this.categories = categories
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.object_category_header_item, parent, false)
  )

  override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
    val category = categories[position]
    holder.categoryName.text = category.description
    // The click listener is set again on every bind, so a recycled cell reports the category now
    // at its position, not the one it showed before.
    holder.itemView.setOnClickListener { listener.rootCategorySelected(category) }
  }

  override fun getItemCount(): Int = categories.size

  class CategoryViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
    val categoryName: TextView = view.findViewById(R.id.categoryName)
  }

  /**
   * Implemented by CategoriesHorizontalListHeaderView, which relays each tap to its own listener.
   */
  interface CategoryListListener {
    fun rootCategorySelected(category: PLUObjectGroupSkip)
  }
}
