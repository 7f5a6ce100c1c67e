/*
 * The main shopping-trip screen, built on ShoppingTripFragment. It binds the cart flow to the cart
 * list, the title and the Pay button, the connected payment method to its label and the list, and
 * loyalty state to the list. Taps go to scan, search, the drawer, payments or payForCart; checkout
 * flows then open the add-payment-method alert or hand a host-collected method to the configured
 * callbacks. The adapter and the categories header call back into this fragment for loyalty,
 * wallet spend, item taps and category choice.
 */
package com.evvalor.skipsdk_ui.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipSDKActivity
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.shopping.cart.CartAdapter
import com.evvalor.skipsdk_ui.shopping.categories.header.CategoriesHorizontalHeaderAdapter
import com.evvalor.skipsdk_ui.shopping.categories.header.CategoriesHorizontalListHeaderView
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.maybeGetStore
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories.CategoriesViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.LoyaltyCardSkip
import model.PLUObjectGroupSkip
import model.PaymentMethodSkip
import model.ShoppingTripType
import model.SkipCartItem
import java.util.Locale

/**
 * The shopping trip: the cart with its totals, the store's categories (tobacco is asked of the
 * clerk), scan and search, the payment method and Pay, and the menu.
 */
class ShoppingTripMainFragment : ShoppingTripFragment(), CartAdapter.CartAdapterListener,
  CategoriesHorizontalHeaderAdapter.CategoryListListener {
  /**
   * Lets the base class tell when this screen is on top.
   */
  override val destinationId = R.id.shoppingTripMainFragment


  private val args: ShoppingTripMainFragmentArgs by navArgs()
  private val categoriesViewModel: CategoriesViewModel by activityViewModels()
  /**
   * Created with the fragment, not the view, so the same adapter is reused when the view is
   * recreated.
   */
  private val cartAdapter = CartAdapter(this)

  private var payButton: Button? = null
  private var paymentMethodText: TextView? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_shopping_trip_main, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val titleText = view.findViewById<TextView>(R.id.shoppingTripTitle)
    payButton = view.findViewById(R.id.payButton)
    paymentMethodText = view.findViewById(R.id.paymentMethodText)
    view.findViewById<RecyclerView>(R.id.cartRV).adapter = cartAdapter
    // The header is optional in the layout; apply runs only when it is found.
    view.findViewById<CategoriesHorizontalListHeaderView>(R.id.categoriesHorizontalHeader)?.apply {
      setViewModel(categoriesViewModel)
      setListener(this@ShoppingTripMainFragment)
      setShoppingViewModel(shoppingViewModel)
    }

    val scanButton = view.findViewById<Button>(R.id.scanButton)
    // Order ahead is shopped from categories and search, away from the store's shelves.
    if (args.shoppingTripType == ShoppingTripType.ORDER_AHEAD) scanButton.remove()
    scanButton.setOnClickListener { navigateSafe(R.id.scanShoppingFragmentSkip) }
    view.findViewById<Button>(R.id.searchButton).setOnClickListener { navigateSafe(R.id.searchShoppingFragmentSkip) }
    // Opens the drawer only when hosted by SkipSDKActivity; in any other activity the tap does
    // nothing.
    view.findViewById<Button>(R.id.menuButton).setOnClickListener { (activity as? SkipSDKActivity)?.openDrawer() }
    paymentMethodText?.setOnClickListener { navigateSafe(MainNavGraphSkipSdkDirections.actionGlobalPaymentsFragmentSkip()) }
    payButton?.setOnClickListener { shoppingViewModel.payForCart() }

    shoppingViewModel.cart.onEach { cart ->
      cartAdapter.updateCart(cart)
      // Title falls back from the store name to its city, then to the generic trip title when
      // there is no cart or store.
      titleText.text = cart?.maybeGetStore()?.let { it.name ?: it.city } ?: getString(R.string.skip_mco_shopping_trip)
      // A null cart or total is formatted as makeValidCurrency("0").
      payButton?.text = getString(R.string.skip_mco_pay_amount, makeValidCurrency(cart?.total ?: "0"))
      // A null cart, null items or an empty list all leave Pay disabled; comparing with true turns
      // the nullable result into false.
      payButton?.isEnabled = cart?.items?.isNotEmpty() == true
    }.launchIn(viewLifecycleOwner.lifecycleScope)
    shoppingViewModel.connectedPaymentMethod.onEach { method ->
      cartAdapter.setConnectedPaymentMethod(method)
      // A PaymentMethodSkip shows its type and last four; any other method its description; none
      // shows the not-connected text.
      paymentMethodText?.text = getString(
        R.string.skip_mco_payment_method_colon,
        (method as? PaymentMethodSkip)?.let { "${it.type} ${it.lastFour}" } ?: method?.description ?: getString(R.string.skip_mco_not_connected)
      )
    }.launchIn(viewLifecycleOwner.lifecycleScope)
    shoppingViewModel.connectedLoyaltyCard.onEach { cartAdapter.setConnectedLoyaltyCard(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
    shoppingViewModel.loyaltyCanBeAttached.onEach { cartAdapter.setLoyaltyCanBeAttached(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
    observeResult(shoppingViewModel.checkingOut, loader)
    // Each emission opens the alert; the emitted value is ignored.
    shoppingViewModel.paymentMethodNeeded.onEach { navigateSafe(R.id.addPaymentMethodAlertBottomSheet) }
      .launchIn(viewLifecycleOwner.lifecycleScope)
    // A host payment method other than Google Pay: the host collects what it needs, then calls
    // SkipUISDK.paymentMethodUserInputCollected (or inputCancelledForPaymentMethod).
    shoppingViewModel.thirdPartyPaymentReady.onEach { method ->
      val rootView = SkipSDKSettings.rootView ?: return@onEach
      SkipSDKSettings.config.callbacks.collectRequiredUserInputForPaymentMethod(rootView, method)
    }.launchIn(viewLifecycleOwner.lifecycleScope)
  }

  override fun onResume() {
    super.onResume()
    // Back from the payments screen, a method may have been added or made preferred.
    shoppingViewModel.loadConnectedPaymentMethod()
  }

  override fun attachLoyalty(existingLoyalty: LoyaltyCardSkip?) {
    // The first argument is always null here; the existing card, if any, is passed as the second.
    navigateSafe(MainNavGraphSkipSdkDirections.globalShowAddLoyaltyCardFragment(null, existingLoyalty))
  }

  override fun toggleWalletSpend(apply: Boolean) {
    shoppingViewModel.toggleWalletSpend(apply)
  }

  override fun itemSelected(cartItem: SkipCartItem) {
    // Opens the card with the cart item itself and no modifier list; the last argument is true
    // here, where the base class passes false for a looked-up item.
    navigateSafe(MainNavGraphSkipSdkDirections.showProductCard(cartItem, null, true))
  }

  override fun rootCategorySelected(category: PLUObjectGroupSkip) {
    // Case-insensitive substring match against the localized tobacco label: if it reads "tobacco",
    // a top-level type "Tobacco & Vapes" goes to the request screen instead of the category list.
    if (category.topLevelType.lowercase(Locale.ROOT).contains(getString(R.string.skip_mco_tobacco).lowercase(Locale.ROOT))) {
      navigateSafe(R.id.tobaccoRequestFragment)
    } else {
      navigateSafe(R.id.categoriesShoppingFragment, bundleOf("category" to category))
    }
  }
}
