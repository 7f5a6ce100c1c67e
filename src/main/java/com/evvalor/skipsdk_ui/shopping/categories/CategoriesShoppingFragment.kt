/*
 * Shows the items of one category. The group passed under "category" supplies the title. Its
 * children that are plain items fill a search-results list. This fragment is that list's listener
 * and forwards each tap to the shared shopping view model.
 */
package com.evvalor.skipsdk_ui.shopping.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.shopping.ShoppingTripFragment
import com.evvalor.skipsdk_ui.shopping.search.SearchResultsAdapter
import model.PLUObjectGroupSkip
import model.PLUObjectSkip

/**
 * The items of one category (argument "category"); a tap opens the product card.
 */
class CategoriesShoppingFragment : ShoppingTripFragment(), SearchResultsAdapter.SearchResultsAdapterListener {
  /**
   * The navigation destination of this screen, declared abstract by ShoppingTripFragment.
   */
  override val destinationId = R.id.categoriesShoppingFragment


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_categories_shopping, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // With no argument, category is null, so the title is set to null and the list is empty.
    val category = arguments?.getParcelable<PLUObjectGroupSkip>("category")
    view.findViewById<TextView>(R.id.categoryTitle).text = category?.description
    // filterIsInstance drops every child that is not a PLUObjectSkip, so a category whose children
    // are all of another type shows an empty list.
    view.findViewById<RecyclerView>(R.id.categoryItemsRV).adapter =
      SearchResultsAdapter(this, category?.children?.filterIsInstance<PLUObjectSkip>().orEmpty())
  }

  /**
   * Forwarded unchanged to the view model, the same way the search screen handles a tap.
   */
  override fun itemSelected(item: PLUObjectSkip) {
    shoppingViewModel.searchResultSelected(item)
  }
}
