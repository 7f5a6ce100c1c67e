/*
 * Edits one retailer's favorite. Three view-model flows are combined, and every change in any of
 * them rebuilds the whole row list, with one section for current items and one for past purchases.
 * Remove and add buttons call back into the shared view model. The header's save text triggers the
 * save, and the observed save result closes the screen.
 */
package com.evvalor.skipsdk_ui.menu.lists.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipsdk_ui.menu.custom.MenuHeaderLayout
import com.evvalor.skipsdk_ui.menu.custom.MenuRow
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.favorites.FavoritesViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.QuickySkip
import model.SkipCartItem

/**
 * One retailer's favorite: its items, which can be removed, and the items of past purchases, which
 * can be added. Save sends the favorite.
 */
class FavoritesDetailFragment : Fragment() {

    private val favoritesViewModel: FavoritesViewModel by activityViewModels()

    private val rowsAdapter = MenuRowAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_favorites_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws IllegalArgumentException if the retailer or favorite argument is missing.
        val args = FavoritesDetailFragmentArgs.fromBundle(requireArguments())
        view.findViewById<RecyclerView>(R.id.favoriteItemsRV)?.adapter = rowsAdapter

        view.findViewById<MenuHeaderLayout>(R.id.favoritesDetailHeaderLayout)?.apply {
            // The title comes from the navigation argument, while the rows come from the view
            // model's currentFavorite.
            setTitle(args.favorite.name)
            showSaveText()
            setSaveTextClickListener { favoritesViewModel.addOrUpdateFavorite() }
        }

        // combine emits only after all three flows have emitted at least once. After that, any
        // single emission rebuilds the list from the latest three values.
        combine(
            favoritesViewModel.currentFavorite,
            favoritesViewModel.potentialFavoriteItems,
            favoritesViewModel.itemPricesMap
        ) { favorite, potentialItems, prices -> rows(favorite, potentialItems, prices) }
            .onEach { rowsAdapter.rows = it }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Pops back to the previous screen through the lambda given to observeResult for the save
        // state.
        observeResult(favoritesViewModel.savingFavorite, null) { findNavController().popBackStack() }
    }

    /**
     * Builds a header, the favorite's items, a second header, then past items whose
     * completeItemCode is not already in the favorite. Example: a favorite holding A and B with
     * past purchases B and C gives header, A, B, header, C. A favorite item without a price entry
     * gets a null detail, which hides its detail line.
     */
    private fun rows(favorite: QuickySkip, potentialItems: List<SkipCartItem>, prices: Map<String, Double>): List<MenuRow> {
        val favoriteCodes = favorite.items.map { it.completeItemCode }
        return listOf(MenuRow(getString(R.string.skip_mco_favorites_items))) +
            favorite.items.map { item ->
                MenuRow(
                    item.name ?: item.upc,
                    prices[item.completeItemCode]?.let { makeValidCurrency(it) },
                    getString(R.string.skip_mco_menu_remove),
                    onAction = { favoritesViewModel.removeFavoriteItem(item) }
                )
            } +
            MenuRow(getString(R.string.skip_mco_favorites_past_purchases)) +
            potentialItems.filter { it.completeItemCode !in favoriteCodes }.map { item ->
                MenuRow(
                    item.description,
                    makeValidCurrency(item.price),
                    getString(R.string.skip_mco_menu_add),
                    onAction = { favoritesViewModel.addFavoriteItem(item) }
                )
            }
    }
}
