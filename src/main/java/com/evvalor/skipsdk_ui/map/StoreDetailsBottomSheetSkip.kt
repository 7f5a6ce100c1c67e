/*
 * Fills the sheet once from the store in its nav arguments. For as long as its view lives, it then
 * keeps the two buttons in step with StoreViewModelSkip's left and right button-state flows. Scan
 * & Go starts a cart through ShoppingViewModel. Order Ahead navigates to the order-ahead sheet
 * with the store under "store". Both view models are activity-scoped, shared with the rest of the
 * activity.
 */
package com.evvalor.skipsdk_ui.map

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.showOpenHoursForHours
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.toString
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip.StoreShoppingButtonState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The store picked on the map: its address, hours and distance, and the Scan & Go and Order Ahead
 * buttons in the states StoreViewModelSkip gives them.
 */
class StoreDetailsBottomSheetSkip : BottomSheetDialogFragment() {
    private val args: StoreDetailsBottomSheetSkipArgs by navArgs()
    private val storesViewModel: StoreViewModelSkip by activityViewModels()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    private var scanAndGoButton: Button? = null
    private var orderAheadButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_store_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val store = args.store

        // A store with no name shows its city instead.
        view.findViewById<TextView>(R.id.storeNameText)?.text = store.name ?: store.city
        view.findViewById<TextView>(R.id.addressText)?.text = "${store.address}, ${store.city}"
        // The hours and distance text views are required by !!: a layout missing either throws a
        // NullPointerException.
        val openHoursText = view.findViewById<TextView>(R.id.openHoursText)!!
        // Without store hours the text is hidden but keeps its space; otherwise
        // showOpenHoursForHours fills and shows it.
        store.storeHours?.let { showOpenHoursForHours(it, openHoursText) } ?: openHoursText.hide()
        val distanceText = view.findViewById<TextView>(R.id.distanceText)!!
        // A distance is shown only when a last known location exists.
        if (SkipSDK.maybeGetLastKnownLocation() != null) {
            distanceText.text = getString(R.string.skip_mco_distance_miles_away, store.calculatedDistance.toString(1))
        } else {
            distanceText.hide()
        }
        view.findViewById<ImageView>(R.id.closeIcon)?.setOnClickListener { dismiss() }

        scanAndGoButton = view.findViewById(R.id.scanAndGoButton)
        orderAheadButton = view.findViewById(R.id.orderAheadButton)

        scanAndGoButton?.setOnClickListener {
            shoppingViewModel.startScanNGoCart(store.id)
        }
        orderAheadButton?.setOnClickListener {
            // Navigates by id with the same "store" key that the global order-ahead directions
            // use.
            findNavController().navigate(R.id.global_showOrderAheadBeginOrderBottomSheet, bundleOf("store" to store))
        }
        // A store without order types has no Order Ahead.
        if (store.orderTypes.isEmpty()) {
            // Removed rather than hidden, so its space closes; the state flow below still sets its
            // text and enabled flag, but it stays gone.
            orderAheadButton?.remove()
        }

        // The left state always drives the Scan & Go button and the right state always drives
        // Order Ahead; each new state replaces the label and the enabled flag.
        storesViewModel.leftShoppingButtonState.onEach { bindButton(scanAndGoButton, it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        storesViewModel.rightShoppingButtonState.onEach { bindButton(orderAheadButton, it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun bindButton(button: Button?, state: StoreShoppingButtonState) {
        // The label follows only the shopping mode, not availability, so either button can read
        // carry-out or pick-up when its state says so.
        val label = getString(
            when (state) {
                StoreShoppingButtonState.AvailableScanNGo,
                StoreShoppingButtonState.UnavailableScanNGoRange,
                StoreShoppingButtonState.UnavailableScanNGoHours -> R.string.skip_mco_scan_and_go
                StoreShoppingButtonState.AvailableOrderAhead,
                StoreShoppingButtonState.UnavailableOrderAheadRange,
                StoreShoppingButtonState.UnavailableOrderAheadHours -> R.string.skip_mco_order_ahead
                StoreShoppingButtonState.AvailableCarryOut,
                StoreShoppingButtonState.UnavailableCarryOutRange,
                StoreShoppingButtonState.UnavailableCarryOutHours -> R.string.skip_mco_carry_out_button
                StoreShoppingButtonState.AvailablePickUp,
                StoreShoppingButtonState.UnavailablePickUpRange,
                StoreShoppingButtonState.UnavailablePickUpHours -> R.string.skip_mco_pick_up_button
            }
        )
        // Availability and reason come from the enum constant's name. UnavailableOrderAheadHours
        // is disabled and reads as closed with the order-ahead label; UnavailablePickUpRange reads
        // as out of range. Renaming a constant changes this.
        val available = state.name.startsWith("Available")
        button?.isEnabled = available
        button?.text = when {
            available -> label
            state.name.endsWith("Hours") -> getString(R.string.skip_mco_unavailable_closed, label)
            else -> getString(R.string.skip_mco_unavailable_out_of_range, label)
        }
    }

    /**
     * Clearing the selection brings the stores list back on the map.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, the close icon's included, so the selection is always cleared.
        storesViewModel.selectStore(null)
    }
}
