/*
 * A side-drawer menu fragment that shows the shopper's name and avatar, turns each menu entry into
 * a navigation command, and shows shopping trip actions only while the trip screen is displayed.
 * After the layout is inflated, onViewCreated finds the views and then sets up the shopper
 * observer, the click handlers and the destination listener. Shopper data comes from the
 * activity-scoped SkipViewModel. Each navigating entry goes through the activity's NavHostFragment
 * and then asks skipDrawerListener to close the drawer. The help entry instead calls the shared
 * ShoppingViewModel.
 */
package com.evvalor.skipsdk_ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipViewModel
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isScanNGoCart
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MenuFragmentSkip : Fragment() {
    /**
     * View references stay null until onViewCreated assigns them, so every use goes through a safe
     * call and does nothing before then.
     */
    private var closeIcon: ImageView? = null
    private var shopperNameText: TextView? = null
    private var shopperProfilePicture: ShapeableImageView? = null
    private var menuPayments: TextView? = null
    private var menuLists: TextView? = null
    private var menuRewards: TextView? = null
    private var receiptsTextView: TextView? = null
    private var support: TextView? = null
    private var profileButton: Button? = null
    private var cancelOrderButton: Button? = null
    private var askForHelpButton: Button? = null

    /**
     * The host sets this listener. While it is null, menu clicks still navigate or request help,
     * but the drawer stays open.
     */
    var skipDrawerListener: SkipDrawerListener? = null

    /**
     * activityViewModels scopes both view models to the hosting activity, so the shopper and
     * shopping state are shared with the activity and its other fragments, not owned by this menu.
     */
    private val skipViewModel: SkipViewModel by activityViewModels()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    // Shows the shopping trip actions only while the shopping trip screen is displayed
    private val shoppingMainListener =
        NavController.OnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.shoppingTripMainFragment) {
                showShoppingTripMenuItems()
            } else {
                hideShoppingTripMenuItems()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_menu_skip, container, false)

    /**
     * The views must be assigned before the setup calls below. Those calls use the fields through
     * safe calls, so running them first would silently skip the wiring.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        menuPayments = view.findViewById(R.id.paymentMethodsTitleText)
        menuLists = view.findViewById(R.id.listsTitleText)
        menuRewards = view.findViewById(R.id.rewardsTitleText)
        receiptsTextView = view.findViewById(R.id.orderHistoryTitleText)
        shopperNameText = view.findViewById(R.id.shopperNameText)
        shopperProfilePicture = view.findViewById(R.id.shopperProfilePicture)
        closeIcon = view.findViewById(R.id.closeIcon)
        profileButton = view.findViewById(R.id.profileButton)
        support = view.findViewById(R.id.faqTitleText)
        cancelOrderButton = view.findViewById(R.id.cancelOrderButton)
        askForHelpButton = view.findViewById(R.id.askForHelpButton)
        initializeCloseButton()
        initializeShopperListener()
        setupMenuButtons()
        setupDestinationListeners()
    }

    private fun initializeCloseButton() {
        closeIcon?.setOnClickListener { skipDrawerListener?.closeDrawer() }
    }

    private fun initializeShopperListener() {
        // The flow is collected in the view lifecycle's scope, so collection stops when the view
        // is destroyed. A null shopper leaves the previously shown name and picture unchanged.
        skipViewModel.shopper.onEach {
            if (it != null) {
                shopperNameText?.text = it.fullName
                shopperProfilePicture?.let { view ->
                    Glide.with(this).load(it.avatarUrl).into(view)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun setupDestinationListeners() {
        // If the base activity or its NavController is null, no listener is added, and the cancel
        // and help buttons keep whatever visibility the layout gives them. NavController calls a
        // newly added listener at once with the current destination, if there is one.
        SkipUISDK.skipSDKBaseActivity?.getNavController()?.addOnDestinationChangedListener(
            shoppingMainListener
        )
    }

    private fun showShoppingTripMenuItems() {
        cancelOrderButton?.show()
        // For a cart that is not Scan and Go, the help button gets remove() rather than the hide()
        // used when leaving the trip screen.
        if (SkipSDK.getCurrentCart().isScanNGoCart()) {
            askForHelpButton?.show()
        } else {
            askForHelpButton?.remove()
        }
    }

    private fun hideShoppingTripMenuItems() {
        cancelOrderButton?.hide()
        askForHelpButton?.hide()
    }

    private fun setupMenuButtons() {
        // Each handler looks up the NavHostFragment at click time. The cast throws if
        // nav_host_fragment is missing or is not a NavHostFragment. navigate() with an id that is
        // not reachable from the current destination also throws, and then closeDrawer is never
        // reached.
        menuPayments?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.action_global_paymentsFragmentSkip
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }
        menuLists?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.global_showlistsBaseFragment
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }

        menuRewards?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.global_showRewardsBaseFragment
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }

        receiptsTextView?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.showReceiptsListScreen
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }

        support?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.global_showFAQsBaseFragment
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }

        profileButton?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.global_showProfileFragment
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }

        // Cancelling goes to the continue-shopping alert rather than cancelling directly, so the
        // cart is left to that screen.
        cancelOrderButton?.setOnClickListener {
            val navHost =
                requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val action = R.id.global_showContinueShoppingAlert
            navController.navigate(action)
            skipDrawerListener?.closeDrawer()
        }

        // The only entry that does not navigate: it hands a general help request to the shared
        // ShoppingViewModel, then closes the drawer.
        askForHelpButton?.setOnClickListener {
            shoppingViewModel.requestGeneralHelp()
            skipDrawerListener?.closeDrawer()
        }
    }
}
