/*
 * Shows the items of the shopping list the view model holds as selected, with a detail marker on
 * completed items. The rows are built once when the view is created and do not update while the
 * screen is open.
 */
package com.evvalor.skipsdk_ui.menu.lists.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.menu.custom.MenuHeaderLayout
import com.evvalor.skipsdk_ui.menu.custom.MenuRow
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.viewmodel.lists.ShoppingListsViewModel

/**
 * The items of the shopping list picked on the shopping lists screen, the done ones marked.
 */
class ShoppingListDetailsFragment : Fragment() {

  private val shoppingListsViewModel: ShoppingListsViewModel by activityViewModels()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_shopping_list_details, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // With no selected list the method returns early, leaving the inflated layout with no title
    // and no adapter.
    val shoppingList = shoppingListsViewModel.selectedShoppingList ?: return
    view.findViewById<MenuHeaderLayout>(R.id.shoppingListDetailsHeaderLayout)?.setTitle(shoppingList.name)
    // A fresh adapter is created every time the view is created; its rows are set once from the
    // snapshot taken here.
    view.findViewById<RecyclerView>(R.id.shoppingListItemsRV)?.adapter = MenuRowAdapter().apply {
      rows = shoppingList.items.map {
        // Only completed items get a detail; null hides the detail line for the others.
        MenuRow(it.name, if (it.completed) getString(R.string.skip_mco_shopping_list_done) else null)
      }
    }
  }
}
