package com.evvalor.skipsdk_ui.menu.lists.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.viewmodel.lists.ShoppingListsViewModel

class ShoppingListsFragment : Fragment() {
  /**
   * The view model is scoped to the activity, so this instance is shared with other fragments
   * there and survives this fragment's view being recreated.
   */
  private val shoppingListsViewModel: ShoppingListsViewModel by activityViewModels()
  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_shopping_lists, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // This runs on every view creation, including a return from the back stack, so the lists
    // reload each time.
    shoppingListsViewModel.loadShoppingLists()
    setupShoppingListListener()
  }

  private fun setupShoppingListListener() {

  }
}
