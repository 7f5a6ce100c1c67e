/*
 * Shows a menu screen with two tappable texts, each wired in onViewCreated to navigate through an
 * action from ListsBaseFragmentDirections. The layout is inflated in onCreateView, and the texts
 * are looked up and given listeners only after that, since the ids exist only once the view is
 * built.
 */
package com.evvalor.skipsdk_ui.menu.lists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe

class ListsBaseFragment : Fragment() {

    private var storeFavoritesText: TextView? = null
    private var shoppingListsText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lists_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If either id is absent from the layout, the field stays null and the safe calls below
        // skip its listener.
        storeFavoritesText = view.findViewById(R.id.storeFavoritesText)
        shoppingListsText = view.findViewById(R.id.shoppingListsText)

        initializeStoreFavoritesText()
        initializeShoppingListsText()
    }

    private fun initializeStoreFavoritesText () {
        storeFavoritesText?.setOnClickListener {
            // Navigation runs inside the listener, so the destination is reached only when the
            // user taps the text.
            navigateSafe(
                ListsBaseFragmentDirections.showStoreFavoritesFragment()
            )
        }
    }

    private fun initializeShoppingListsText () {
        shoppingListsText?.setOnClickListener {
            navigateSafe(
                ListsBaseFragmentDirections.showShoppingListsScreen()
            )
        }
    }

}
