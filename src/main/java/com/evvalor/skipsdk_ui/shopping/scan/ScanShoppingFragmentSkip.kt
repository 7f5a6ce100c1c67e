/*
 * A scanning screen with no camera. A typed code goes to the shared shopping view model's
 * scanItem, either from the button or from the keyboard's Done key, and the field is then cleared.
 * Below it, the view model's active shopping list is shown while it has items and removed while it
 * is null or empty. Collection of that list starts before loadActiveShoppingList is called.
 */
package com.evvalor.skipsdk_ui.shopping.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.shopping.ShoppingTripFragment
import com.evvalor.skipsdk_ui.shopping.scan.shoppingList.ScanScreenShoppingListAdapter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Scanning: the code of an item is typed in place of the camera, and the shopper's shopping list
 * can be checked off meanwhile.
 */
class ScanShoppingFragmentSkip : ShoppingTripFragment() {
  override val destinationId = R.id.scanShoppingFragmentSkip


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_scan_shopping, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val codeField = view.findViewById<EditText>(R.id.scanCodeField)
    val shoppingListTitle = view.findViewById<TextView>(R.id.shoppingListTitle)
    val shoppingListRV = view.findViewById<RecyclerView>(R.id.shoppingListRV)
    // Shared by the button and the keyboard action. The code is read before the field is cleared,
    // so each code is sent once. An empty field is sent as an empty string.
    val scan = {
      shoppingViewModel.scanItem(codeField.text.toString())
      codeField.text.clear()
    }
    view.findViewById<Button>(R.id.scanCodeButton).setOnClickListener { scan() }
    // Returns true, consuming the action, only for Done. Any other action returns false and gets
    // the default handling.
    codeField.setOnEditorActionListener { _, actionId, _ ->
      (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) scan() }
    }

    shoppingViewModel.activeShoppingList.onEach { list ->
      if (list == null || list.items.isEmpty()) {
        shoppingListTitle.remove()
        shoppingListRV.remove()
      } else {
        shoppingListTitle.text = list.name
        shoppingListTitle.show()
        shoppingListRV.show()
        // Each emission replaces the adapter with one built on the newly emitted list.
        shoppingListRV.adapter = ScanScreenShoppingListAdapter(list)
      }
    }.launchIn(viewLifecycleOwner.lifecycleScope)
    shoppingViewModel.loadActiveShoppingList()
  }
}
