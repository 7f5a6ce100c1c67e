/*
 * Hosts the SDK's screens in one activity: a navigation host, a side drawer and view models that
 * its fragments share. onCreate registers the activity with SkipUISDK and SkipSDKSettings, then
 * sets up the listeners. The drawer lock follows both the current destination and whether a
 * shopper exists. The terms and shopper flows both feed maybeMoveToLoggedInState, which runs the
 * configured launch type once. The starting-cart flow drives the loader and the move to the
 * shopping screen. Google Pay requests start here and come back through onActivityResult, which
 * updates the cart and passes the result to the parent app's handler.
 */
package com.evvalor.skipsdk_ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.LocationViewModelFactorySkip
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.maybeDismissKeyboard
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.map.PermissionsViewModelFactorySkip
import com.evvalor.skipsdk_ui.menu.MenuFragmentSkip
import com.evvalor.skipsdk_ui.menu.SkipDrawerListener
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKGooglePayActivityResult
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.location.LocationTrackerSkip
import com.evvalor.skipshopper.SkipSDK.permissions.PermissionsController
import com.evvalor.skipshopper.SkipSDK.viewmodel.location.LocationViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.permissions.PermissionsViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.rewards.LoyaltyViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import model.NetworkSkipError
import model.PermissionStatusSkip
import model.ShoppingTripType
import model.SkipSDKLaunchType
import model.SkipSDKShopperType
import model.SkipSDKShoppingTripType
import model.SkipStore

/**
 * Implements SkipDrawerListener so that the menu fragment, which gets this activity as its
 * listener in onCreate, can close the drawer through closeDrawer.
 */
internal class SkipSDKActivity : AppCompatActivity(), SkipDrawerListener {
  private var loader: LoaderSkip? = null
  private var skipDrawerLayout: DrawerLayout? = null
  private val shoppingViewModel: ShoppingViewModel by viewModels()
  internal val loyaltyViewModel: LoyaltyViewModel by viewModels()
  private val storesViewModel: StoreViewModelSkip by viewModels()
  private val settingsViewModel: SettingsViewModel by viewModels()
  /**
   * Set once in maybeMoveToLoggedInState and never reset here, so the launch step runs at most
   * once per activity instance, even though both the terms flow and the shopper flow call it.
   */
  private var alreadyLoggedIn = false
  private var locationTracker: LocationTrackerSkip? = null
  private var locationViewModel: LocationViewModelSkip? = null
  private var permissionViewModel: PermissionsViewModelSkip? = null
  private var permissionsController: PermissionsController? = null
  private var menuFragmentSkip: MenuFragmentSkip? = null
  /**
   * onActivityResult matches this code to recognise the result of the Google Pay task started by
   * launchGooglePayRequest.
   */
  private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
  /**
   * The collector waiting for the tendering of the last Google Pay result.
   */
  private var googlePayTendering: Job? = null

  // The menu drawer can only be opened on the store map and the shopping screens
  private val menuDestinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
    when (destination.id) {
      R.id.storesMapFragmentSkip,
      R.id.shoppingTripMainFragment,
      R.id.categoriesShoppingFragment,
      R.id.favoritesShoppingFragmentSkip,
      R.id.cartShoppingFragmentSkip,
      R.id.recentsShoppingFragmentSkip,
      R.id.scanShoppingFragmentSkip,
      R.id.searchShoppingFragmentSkip -> {
        // setupAuthenticationListener also sets the lock mode, so whichever of the two calls runs
        // last decides the mode.
        skipDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
      }

      else -> {
        skipDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme must be set before super.onCreate so that it applies to the views created from
    // then on.
    setTheme(R.style.Theme_SkipMCOTransparent)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_skip_sdk)

    SkipUISDK.setSkipSDKBaseActivity(this)
    SkipSDKSettings.setRootView(this)

    skipDrawerLayout = findViewById(R.id.skipDrawerLayout)
    loader = findViewById(R.id.loader)
    // This is a hard cast, so it throws if the layout has no fragment with this id or the fragment
    // is of another type.
    menuFragmentSkip = supportFragmentManager.findFragmentById(R.id.menu_fragment_skip) as MenuFragmentSkip
    menuFragmentSkip?.skipDrawerListener = this

    // The navigation host is in place after setContentView, so the destination listener can be
    // added here.
    setupDestinationListeners()
    initializeStartCartListener()
    initializeTermsListener()
    setupAuthenticationListener()
    setupPermissionsController()
  }

  private fun setupPermissionsController() {
    permissionsController = PermissionsController(applicationContext = applicationContext)
    // The location view model is created before the permissions flow is collected, so a GRANTED
    // status finds it in place and tracking starts.
    setupLocationViewModel(permissionsController!!)
    setupPermissionsViewModel(permissionsController!!)
  }

  private fun setupLocationViewModel(permissionsController: PermissionsController) {
    locationTracker = LocationTrackerSkip(permissionsController)
    // ViewModelProvider returns an already stored instance if there is one, so the factory and the
    // tracker created just above are used only the first time. bind is then called on the tracker
    // held by that view model.
    locationViewModel = ViewModelProvider(this, LocationViewModelFactorySkip(locationTracker!!)).get(LocationViewModelSkip::class.java)
    locationViewModel?.locationTracker?.bind(lifecycle, this, supportFragmentManager)
  }

  private fun setupPermissionsViewModel(permissionsController: PermissionsController) {
    permissionViewModel = ViewModelProvider(this, PermissionsViewModelFactorySkip(permissionsController)).get(PermissionsViewModelSkip::class.java)
    permissionViewModel?.permissionsController?.bind(lifecycle, supportFragmentManager)

    // Every GRANTED emission calls startTrackingLocation, repeated ones included; other statuses
    // do nothing.
    permissionViewModel?.locationPermissionStatus?.onEach { permissionStatus ->
      if (permissionStatus == PermissionStatusSkip.GRANTED) {
        locationViewModel?.startTrackingLocation()
      }
    }?.launchIn(lifecycleScope)
  }

  private fun initializeTermsListener() {
    // Every emission retries the login step whatever its value; the check inside reads
    // termsAndConditionsAccepted instead of the emitted value.
    settingsViewModel.tacAccepted.onEach {
      maybeMoveToLoggedInState()
    }.launchIn(lifecycleScope)
  }

  private fun setupAuthenticationListener() {
    // A null shopper locks the drawer closed. A non-null shopper first tries the login step, then
    // unlocks the drawer.
    SkipSDK.shopper.onEach { shopper ->
      if (shopper == null) {
        disableNavigationDrawer()
      } else {
        maybeMoveToLoggedInState()
        enableNavigationDrawer()
      }
    }.launchIn(lifecycleScope)
  }

  /**
   * Continues only when the terms are accepted, a shopper exists (only required for the
   * skip_shopper type) and this has not run before. For example, if the terms are accepted before
   * login, the terms call returns at the shopper check, and the later shopper emission performs
   * the launch.
   */
  fun maybeMoveToLoggedInState() {
    if (!settingsViewModel.termsAndConditionsAccepted) {
      return
    }

    if (SkipSDKSettings.config.shopperType == SkipSDKShopperType.skip_shopper && SkipSDK.getShopper() == null) {
      return
    }

    if (alreadyLoggedIn) {
      return
    }

    alreadyLoggedIn = true
    when (val launchType = SkipSDKSettings.config.launchType) {
      is SkipSDKLaunchType.retailer -> {
        // first() throws if the configured ids list is empty.
        attemptToLinkLoyalty(launchType.ids.first())
        getNavController().navigate(R.id.action_global_storesMapFragmentSkip)
      }

      is SkipSDKLaunchType.store -> {
        // LOADING shows the loader, while SUCCESS and ERROR remove it. The loyalty linking below
        // starts at once and does not wait for the store.
        lifecycleScope.launch {
          storesViewModel.getStore(launchType.storeId).collect { storeResult ->
            when (storeResult.status) {
              ResourceStatus.SUCCESS -> {
                loader?.remove()
                // Assumes every SUCCESS result carries a store.
                startCartForStore(launchType, storeResult.data!!)
              }

              ResourceStatus.ERROR -> {
                loader?.remove()
                getNavController().navigate(
                  R.id.showErrorAlert,
                  bundleOf("error" to NetworkSkipError("Uh Oh", storeResult.errorResponse!!, storeResult.statusCode!!, getString(R.string.skip_mco_okay)))
                )
              }

              ResourceStatus.LOADING -> {
                loader?.show()
              }

              else -> {}
            }
          }
        }
        attemptToLinkLoyalty(launchType.retailerID)
      }

      is SkipSDKLaunchType.closestStoreForRetailer -> {

      }

      SkipSDKLaunchType.allSkip -> {
        getNavController().navigate(R.id.action_global_storesMapFragmentSkip)
      }
    }
  }

  private fun startCartForStore(launchType: SkipSDKLaunchType.store, store: SkipStore) {
    // scan_and_go may start a cart, whose progress arrives through startingCart; order_ahead opens
    // a bottom sheet for the store instead.
    when (launchType.shoppingTripType) {
      SkipSDKShoppingTripType.scan_and_go -> {
        maybeStartScanNGoCart(store)
      }

      SkipSDKShoppingTripType.order_ahead -> {
        showOrderAheadBeginningScreen(store)
      }
    }
  }

  private fun maybeStartScanNGoCart(store: SkipStore) {
    if (shoppingViewModel.canStartScanNGoCart(store)) {
      // The outcome is handled by the startingCart watcher set up in initializeStartCartListener,
      // which navigates once a cart exists.
      shoppingViewModel.startScanNGoCart(store.id)
    } else {
      getNavController().navigate(R.id.global_showScanAndGoNotAvailableAlert, bundleOf("store" to store))
    }
  }

  private fun showOrderAheadBeginningScreen(store: SkipStore) {
    getNavController().navigate(R.id.global_showOrderAheadBeginOrderBottomSheet, bundleOf("store" to store))
  }

  private fun attemptToLinkLoyalty(retailerId: Int) {
    // Without configured loyalty details, no onboarding request is made.
    if (SkipSDKSettings.config.loyalty == null) {
      return
    }

    // The collection is tied to this activity's lifecycle and ends when the activity is destroyed.
    lifecycleScope.launch {
      loyaltyViewModel.getSDKOnboardingData(retailerId).collect(SkipSDKActivityLoyaltyCollector(this@SkipSDKActivity, retailerId))
    }
  }

  private fun initializeStartCartListener() {
    // A SUCCESS with a cart navigates by the cart's type. A SUCCESS without a cart exits the SDK
    // without showing payment.
    shoppingViewModel.startingCart.watch { response ->
      when (response.status) {
        ResourceStatus.SUCCESS -> {
          loader?.hide()
          shoppingViewModel.resetCurrentItem()
          shoppingViewModel.setScannerEnabled()
          response.data?.cart?.let { cart ->
            if (cart.isOrderAheadCart()) {
              showShoppingScreen(ShoppingTripType.ORDER_AHEAD)
            } else {
              showShoppingScreen(ShoppingTripType.SCAN_N_GO)
            }
          } ?: kotlin.run {
            SkipUISDK.exitSkip(shouldShowPaymentAfterClose = false)
          }
        }

        ResourceStatus.ERROR -> {
          loader?.hide()
          getNavController().navigate(
            R.id.showErrorAlert,
            bundleOf("error" to NetworkSkipError("Uh Oh", response.errorResponse!!, response.statusCode!!, getString(R.string.skip_mco_okay)))
          )
        }

        ResourceStatus.LOADING -> {
          loader?.show()
        }

        // An uninitialized state also hides the loader, so a reset of the start state clears any
        // spinner left showing.
        ResourceStatus.UNINTIALIZED -> {
          loader?.hide()
        }

        else -> {}
      }
    }
  }

  fun getNavController(): NavController {
    // The host fragment is looked up on every call. The hard cast throws if it is missing.
    val hostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    return hostFragment.navController
  }

  private fun showShoppingScreen(shoppingTripType: ShoppingTripType) {
    getNavController().navigate(
      R.id.global_showShoppingTripMainScreen,
      bundleOf("shoppingTripType" to shoppingTripType)
    )
  }

  private fun setupDestinationListeners() {
    // NavController calls a newly added listener at once with the current destination, if there is
    // one, so the lock mode is set immediately.
    getNavController().addOnDestinationChangedListener(menuDestinationListener)
  }

  private fun enableNavigationDrawer() {
    skipDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
  }

  private fun disableNavigationDrawer() {
    skipDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
  }

  fun launchGooglePayRequest(paymentsClient: PaymentsClient, request: PaymentDataRequest) {
    // The Google Pay result comes back to onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
    AutoResolveHelper.resolveTask(
      paymentsClient.loadPaymentData(request),
      this,
      LOAD_PAYMENT_DATA_REQUEST_CODE
    )
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results with any other request code are left to the super call.
    when (requestCode) {
      LOAD_PAYMENT_DATA_REQUEST_CODE -> {
        when (resultCode) {
          Activity.RESULT_OK -> {
            // The collector is registered before the cart is switched to tendering, so its SUCCESS
            // emission is not missed. The result reaches the parent app only after tendering
            // succeeds, once; a later result replaces a collector still waiting.
            googlePayTendering?.cancel()
            googlePayTendering = shoppingViewModel.thirdPartyTendering.onEach { status ->
              if (status.status == ResourceStatus.SUCCESS) {
                sendGooglePayResultToParentApp(resultCode, data)
              }
            }.takeWhile { it.status != ResourceStatus.SUCCESS }.launchIn(lifecycleScope)
            shoppingViewModel.setThirdPartyCartToTendering()
          }

          Activity.RESULT_CANCELED,
          AutoResolveHelper.RESULT_ERROR -> {
            // On cancel or error, the cart is un-readied and the result is forwarded at once,
            // without any tendering.
            shoppingViewModel.unreadyCart()
            sendGooglePayResultToParentApp(resultCode, data)
          }
        }
      }
    }
  }

  private fun sendGooglePayResultToParentApp(resultCode: Int, data: Intent?) {
    val result = SkipSDKGooglePayActivityResult(resultCode, data)

    // If no handler is registered, the result is dropped.
    SkipUISDK.skipSDKGooglePayHandler?.invoke(result)
  }

  fun openDrawer() {
    maybeDismissKeyboard(this)
    skipDrawerLayout?.openDrawer(Gravity.END)
  }

  internal fun paymentMethodUserInputCollected() {
    // Makes the same tendering transition as a Google Pay RESULT_OK, but no collector forwards a
    // result afterwards.
    shoppingViewModel.setThirdPartyCartToTendering()
  }

  internal fun inputCancelledForPaymentMethod() {
    shoppingViewModel.unreadyCart()
  }

  override fun closeDrawer() {
    skipDrawerLayout?.closeDrawer(Gravity.END)
  }

  internal fun updatePaymentMethods() {
    shoppingViewModel.loadConnectedPaymentMethod()
  }
}
