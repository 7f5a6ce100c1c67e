/*
 * Shows the shopping lists from the activity-scoped ShoppingListsViewModel and opens details for a
 * tapped one. On each view creation it requests a load, then collects the shoppingLists flow and
 * rebuilds the adapter rows on every emission. A tap stores the list in selectedShoppingList
 * before navigating with an argument-free action. The selection therefore travels through the
 * shared view model rather than through navigation arguments.
 */
package com.evvalor.skipsdk_ui.menu.lists.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.menu.custom.MenuRow
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.viewmodel.lists.ShoppingListsViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ShoppingListsFragment : Fragment() {
  /**
   * Activity-scoped, so this instance is shared with the activity's other fragments.
   */
  private val shoppingListsViewModel: ShoppingListsViewModel by activityViewModels()
  private val shoppingListsAdapter = MenuRowAdapter()
  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_shopping_lists, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    shoppingListsViewModel.loadShoppingLists()
    setupShoppingListListener()
  }

  private fun setupShoppingListListener() {
    requireView().findViewById<RecyclerView>(R.id.shoppingListsRV)?.adapter = shoppingListsAdapter
    // Collection is tied to the view lifecycle and stops when the view is destroyed. A row's
    // subtitle joins item names with the default ", " separator, e.g. items Milk and Eggs give
    // "Milk, Eggs".
    shoppingListsViewModel.shoppingLists.onEach { shoppingLists ->
      shoppingListsAdapter.rows = shoppingLists.map { shoppingList ->
        MenuRow(shoppingList.name, shoppingList.items.joinToString { it.name }, onClick = {
          shoppingListsViewModel.selectedShoppingList = shoppingList
          navigateSafe(ShoppingListsFragmentDirections.showShoppingListDetailsScreen())
        })
      }
    }.launchIn(viewLifecycleOwner.lifecycleScope)
  }
}
