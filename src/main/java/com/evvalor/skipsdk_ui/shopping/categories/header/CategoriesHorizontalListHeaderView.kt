/*
 * A RecyclerView that lays out its own CategoriesHorizontalHeaderAdapter horizontally and fills it
 * from a CategoriesViewModel's rootCategories stream. setViewModel starts watching and loading.
 * setShoppingViewModel reloads the root categories each time the cart stream emits. Taps pass
 * through this view to whatever listener was set. Both watches are closed when the view leaves the
 * window, so after reattaching, the view models must be set again to receive updates.
 */
package com.evvalor.skipsdk_ui.shopping.categories.header

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories.CategoriesViewModel
import java.io.Closeable
import model.PLUObjectGroupSkip

/**
 * A horizontal list of the store's root categories (tobacco among them). Taps go to the listener.
 */
class CategoriesHorizontalListHeaderView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : RecyclerView(context, attrs), CategoriesHorizontalHeaderAdapter.CategoryListListener {

  private var listener: CategoriesHorizontalHeaderAdapter.CategoryListListener? = null
  /**
   * The view itself is the adapter's listener, so taps can reach a listener that is set or swapped
   * after construction.
   */
  private val categoriesAdapter = CategoriesHorizontalHeaderAdapter(this)
  private var viewModel: CategoriesViewModel? = null
  private var watching: Closeable? = null
  private var watchingCart: Closeable? = null

  init {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    adapter = categoriesAdapter
  }

  fun setViewModel(viewModel: CategoriesViewModel) {
    this.viewModel = viewModel
    // The previous watch is closed first, so a second setViewModel call does not leave two
    // subscriptions feeding the adapter.
    watching?.close()
    watching = viewModel.rootCategories.watch { categoriesAdapter.setCategories(it) }
    viewModel.loadRootCategories(context.getString(R.string.skip_mco_tobacco))
  }

  fun setListener(listener: CategoriesHorizontalHeaderAdapter.CategoryListListener) {
    this.listener = listener
  }

  /**
   * A new cart (another store) brings its own categories.
   */
  fun setShoppingViewModel(shoppingViewModel: ShoppingViewModel) {
    watchingCart?.close()
    // Uses whatever viewModel holds when the cart emits. If setViewModel has not been called yet,
    // the safe call skips the reload.
    watchingCart = shoppingViewModel.cart.watch { viewModel?.loadRootCategories(context.getString(R.string.skip_mco_tobacco)) }
  }

  override fun rootCategorySelected(category: PLUObjectGroupSkip) {
    // If no listener has been set, the tap is dropped.
    listener?.rootCategorySelected(category)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    watching?.close()
    watchingCart?.close()
    // Both handles are nulled so a later close or re-set does not act on an already closed watch.
    watching = null
    watchingCart = null
  }
}
