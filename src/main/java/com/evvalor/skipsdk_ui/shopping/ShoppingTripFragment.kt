/*
 * Base for shopping-trip screens that turns view-model flows into navigation. The current item,
 * the optional coupon and the cart each update a field and call showPendingScreens, which opens at
 * most one screen per call and only while this fragment's destination is current. A destination
 * listener calls it again when the screen returns to the top, so anything that arrived while a
 * sheet covered it is shown then. Subclasses supply destinationId.
 */
package com.evvalor.skipsdk_ui.shopping

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.SkipCart
import model.SkipCartStatus
import model.SkipCoupon

/**
 * The screens of a shopping trip (cart, scan, search, category). Each opens the product card for
 * an item looked up, offers an optional coupon, shows request errors, and opens the order-complete
 * (or order-placed) screen once the cart is tendered. Sheets open only while the screen is on top.
 */
abstract class ShoppingTripFragment : Fragment() {
  protected val shoppingViewModel: ShoppingViewModel by activityViewModels()
  /**
   * Taken from the layout's loader view and may be null; subclasses pass it to their own
   * observeResult calls.
   */
  protected var loader: LoaderSkip? = null

  /**
   * This screen's destination in the navigation graph.
   */
  protected abstract val destinationId: Int

  /**
   * pendingItem is the latest looked-up item and shownItem the one already opened; comparing them
   * tells whether the card still needs to open.
   */
  private var pendingItem: ShoppingViewModel.ScannedProduct? = null
  private var shownItem: ShoppingViewModel.ScannedProduct? = null
  /**
   * Id of the coupon last opened, so the same coupon emitted again doesn't reopen its sheet.
   */
  private var shownCouponId: String? = null
  private var offeredCoupon: SkipCoupon? = null
  /**
   * Last cart seen, kept so the tendered check can run when the listener fires without a new
   * emission.
   */
  private var latestCart: SkipCart? = null

  /**
   * Fires when this screen becomes current again, such as after the product card closes, to show
   * anything held back meanwhile.
   */
  private val destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
    if (destination.id == destinationId) showPendingScreens()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loader = view.findViewById(R.id.loader)
    // Added per view and removed in onDestroyView, so each view has one listener and a destroyed
    // view leaves none behind.
    findNavController().addOnDestinationChangedListener(destinationListener)

    shoppingViewModel.currentItem.onEach { scanned ->
      pendingItem = scanned
      showPendingScreens()
    }.launchIn(viewLifecycleOwner.lifecycleScope)
    observeResult(shoppingViewModel.scanningItem, loader)
    observeResult(shoppingViewModel.cartUpdate, loader)
    shoppingViewModel.currentOptionalCoupon.onEach { coupon ->
      offeredCoupon = coupon
      showPendingScreens()
    }.launchIn(viewLifecycleOwner.lifecycleScope)
    shoppingViewModel.cart.onEach { cart ->
      latestCart = cart
      showPendingScreens()
    }.launchIn(viewLifecycleOwner.lifecycleScope)
  }

  override fun onDestroyView() {
    findNavController().removeOnDestinationChangedListener(destinationListener)
    super.onDestroyView()
  }

  /**
   * True only with a view and with this screen's destination current; any sheet open on top makes
   * it false.
   */
  private fun isOnTop(): Boolean = view != null && findNavController().currentDestination?.id == destinationId

  /**
   * A tendered cart goes to its order-complete (Scan & Go) or order-placed (order ahead) screen;
   * otherwise an item looked up opens the product card, or an optional coupon the cart offers is
   * shown, each once.
   */
  private fun showPendingScreens() {
    if (!isOnTop()) return
    val cart = latestCart
    // A tendered cart takes precedence: the method returns here even when its screen was already
    // shown, so no product card or coupon opens over a finished cart.
    if (cart != null && cart.status == SkipCartStatus.TENDERED) {
      // The shown id lives in the activity-scoped view model, so it survives view recreation and
      // another trip screen won't open the same cart twice.
      if (shoppingViewModel.shownCompletedCartId != cart.id) {
        shoppingViewModel.shownCompletedCartId = cart.id
        val destination = if (cart.isOrderAheadCart()) R.id.orderAheadOrderPlacedStatusBottomSheet else R.id.orderCompleteBottomSheet
        navigateSafe(destination, bundleOf("cart" to cart))
      }
      return
    }
    val item = pendingItem
    // Compared by identity, not equality: the same object emitted again is skipped, while a
    // distinct object equal to the last still opens the card.
    if (item != null && item !== shownItem) {
      shownItem = item
      navigateSafe(MainNavGraphSkipSdkDirections.showProductCard(item.product, item.modifierProducts?.toTypedArray(), false))
      // Returning leaves any coupon for a later call, such as when the listener fires after the
      // card closes.
      return
    }
    val coupon = offeredCoupon ?: return
    // Example: coupon "A" shown, then "A" again is skipped, then "B" opens.
    if (coupon.id != shownCouponId) {
      shownCouponId = coupon.id
      navigateSafe(MainNavGraphSkipSdkDirections.globalShowOptionalCouponBottomSheet(coupon))
    }
  }
}
