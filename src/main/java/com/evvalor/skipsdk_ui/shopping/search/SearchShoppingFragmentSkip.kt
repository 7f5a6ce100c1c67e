/*
 * A search screen. Each edit of the field goes to the shared shopping view model, as a name search
 * or a code search depending on a checkbox. The result list is redrawn on every searchResults
 * emission. In code mode a look-up button appears and passes the typed code to scanItem. Taps on a
 * result are forwarded to searchResultSelected.
 */
package com.evvalor.skipsdk_ui.shopping.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.afterTextChanged
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.shopping.ShoppingTripFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.PLUObjectSkip

/**
 * Item search by name, or by code (listing the matching codes; any code can be looked up).
 */
class SearchShoppingFragmentSkip : ShoppingTripFragment(), SearchResultsAdapter.SearchResultsAdapterListener {
    override val destinationId = R.id.searchShoppingFragmentSkip


    /**
     * Read both by the search lambda and by the results collector, so toggling it changes how the
     * next search is sent and how the next results are drawn.
     */
    private var searchByCode = false
    private var resultsRV: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_shopping, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchField = view.findViewById<EditText>(R.id.searchField)
        val byCode = view.findViewById<CheckBox>(R.id.searchByCodeCheckBox)
        val lookUpCodeButton = view.findViewById<Button>(R.id.lookUpCodeButton)
        val noResultsText = view.findViewById<TextView>(R.id.noResultsText)
        resultsRV = view.findViewById(R.id.searchResultsRV)

        val search = { text: String ->
            if (searchByCode) shoppingViewModel.searchByCode(text) else shoppingViewModel.searchByText(text)
        }
        // Every text change searches immediately, with no delay, so typing three letters sends
        // three searches.
        searchField.afterTextChanged { search(it) }
        byCode.setOnCheckedChangeListener { _, checked ->
            searchByCode = checked
            if (checked) lookUpCodeButton.show() else lookUpCodeButton.remove()
            // Switching mode reruns the current text, so the results match the new mode without
            // retyping.
            search(searchField.text.toString())
        }
        // Looks up the code exactly as typed, whether or not it appears among the listed matches.
        lookUpCodeButton.setOnClickListener { shoppingViewModel.scanItem(searchField.text.toString()) }

        shoppingViewModel.searchResults.onEach { results ->
            resultsRV?.adapter = SearchResultsAdapter(this, results, searchByCode)
            // The no-results text shows only when the list is empty and the field holds non-blank
            // text. An empty field with no results shows nothing.
            if (results.isEmpty() && searchField.text.isNotBlank()) noResultsText.show() else noResultsText.remove()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun itemSelected(item: PLUObjectSkip) {
        shoppingViewModel.searchResultSelected(item)
    }
}
