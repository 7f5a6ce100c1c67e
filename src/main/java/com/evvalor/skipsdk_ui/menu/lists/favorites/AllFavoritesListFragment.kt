/*
 * Shows favorites grouped by retailer in a RecyclerView and opens a detail screen for a tapped
 * retailer. One adapter, kept for the fragment's lifetime and reporting taps back to this
 * fragment, is fed by two flows from activity-scoped view models. Each emission replaces the
 * favorites or the retailers list in the adapter and redraws it, and both collections stop when
 * the view is destroyed. A tap stores the chosen favorite in the shared view model before
 * navigating, and creates an empty favorite when the retailer has none.
 */
package com.evvalor.skipsdk_ui.menu.lists.favorites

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
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.favorites.FavoritesViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.QuickyItemSkip
import model.QuickySkip
import model.SkipRetailer

class AllFavoritesListFragment: Fragment(),
    FavoritesRetailerListAdapter.FavoritesRetailerListListener {

    private var favoritesListRV: RecyclerView? = null

    /**
     * Scoped to the host activity, so other screens in that activity share the same favorites and
     * current favorite.
     */
    private val favoritesViewModel: FavoritesViewModel by activityViewModels()
    private val storesViewModel: StoreViewModelSkip by activityViewModels()

    /**
     * Created once per fragment instance and kept when the view is recreated; only the
     * RecyclerView reference is looked up again.
     */
    private val favoritesStoreListAdapter = FavoritesRetailerListAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_favorites_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        favoritesListRV = view.findViewById(R.id.favoritesListRV)
        favoritesViewModel.initialize()
        // The retailers listed, also when no store map filled them
        storesViewModel.getStores()

        initializeFavoritesList()
        initializeFavoritesListListener()
        initializeRetailersListener()
    }

    /////// Favorites List data injection from View Model //////. //

    private fun initializeFavoritesListListener() {
        favoritesViewModel.favorites.onEach { favoritesList ->

            favoritesStoreListAdapter.setFavoritesList(favoritesList)
            // Redraws every row, because the whole list is replaced and no item diff is computed
            // here.
            favoritesStoreListAdapter.notifyDataSetChanged()

        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /////////////////// ADAPTERS  ///////////////////////////////////////////////

    private fun initializeFavoritesList() {
        favoritesListRV?.adapter = favoritesStoreListAdapter
    }

    private fun initializeRetailersListener() {
        storesViewModel.retailers
            .onEach { retailers ->
                favoritesStoreListAdapter.setRetailerList(retailers)
                favoritesStoreListAdapter.notifyDataSetChanged()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }



    //////// FavoritesRetailerListListener ///////////

    override fun retailerSelected(retailer: SkipRetailer, favorite: QuickySkip?) {

        // A retailer without a favorite gets a new one with id -1, no items, a name formed as the
        // retailer's display name, a space and the localized favorites suffix, and that retailer's
        // id.
        val currentFavorite = favorite ?: QuickySkip(-1, ArrayList<QuickyItemSkip>(),
            retailer.displayName + " " + getString(R.string.skip_mco_favorites),
            retailer.id
        )

        // Set before navigating, so the shared view model holds the same favorite that is passed
        // as a navigation argument.
        favoritesViewModel.setCurrentFavorite(currentFavorite)
        navigateSafe(
            AllFavoritesListFragmentDirections.showFavoritesDetailFragment(
                retailer,
                favorite = currentFavorite
            )
        )
    }
}
