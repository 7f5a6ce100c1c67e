/*
 * Shows a bottom sheet where the user starts an order-ahead order for the store passed in the
 * navigation arguments. It binds the store's details, then steps through choosing a pickup method,
 * choosing a vehicle and a ready-to-go summary. The current step comes from a flow in
 * OrderAheadBeginOrderViewModel, and this class only renders each step and forwards taps back to
 * that view model. Flows from the begin-order, shopping, location and permission view models are
 * collected in the view lifecycle scope. The begin button hands the view model's request body to
 * ShoppingViewModel.startOrderAheadCart, and the startingCart flag decides whether dismissing the
 * sheet also exits the SDK.
 */
package com.evvalor.skipsdk_ui.orderAhead.beginOrder

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.ExpandedBottomSheetDialogFragmentWithoutPeek
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.helpers.showOpenHoursForHours
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import com.evvalor.skipshopper.SkipSDK.helpers.toString
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.inStoreForScanAndGo
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.retailer
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.location.LocationViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadBeginOrderViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.permissions.PermissionsViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.NetworkSkipError
import model.OrderAheadVehicle
import model.PermissionStatusSkip
import model.SkipOrderType
import model.SkipStore
import model.SkipStoreOrderType

/**
 * Implements the vehicle adapter's listener, so taps on a vehicle row or on the add-vehicle entry
 * come back to vehicleSelected and addNewVehicleSelected.
 */
class OrderAheadBeginOrderBottomSheet : ExpandedBottomSheetDialogFragmentWithoutPeek(), OrderAheadVehicleOptionsAdapter.OrderAheadVehicleSelectionListener {
    /**
     * args.store is the single store that every binding and request in this sheet uses.
     */
    private val args: OrderAheadBeginOrderBottomSheetArgs by navArgs()

    /**
     * These view models are scoped to the activity, so their state outlives this sheet. For that
     * reason onDismiss has to reset the begin-order state.
     */
    private val shoppingViewModel by activityViewModels<ShoppingViewModel>()
    private val orderAheadBeginOrderViewModelSkip by activityViewModels<OrderAheadBeginOrderViewModel>()
    /**
     * Created once per fragment instance with this sheet as its listener; it is attached to the
     * RecyclerView in initializeVehicleList.
     */
    private val vehicleOptionsAdapter: OrderAheadVehicleOptionsAdapter = OrderAheadVehicleOptionsAdapter(this)
    private val locationViewModel by activityViewModels<LocationViewModelSkip>()
    private val permissionViewModel by activityViewModels<PermissionsViewModelSkip>()

    /**
     * Set to true just before a cart start is requested and set back to false when that request
     * fails. onDismiss reads it to decide whether dismissing should leave the SDK.
     */
    private var startingCart: Boolean = false;

    /**
     * The view references stay null until onViewCreated looks them up. Every use goes through ?.,
     * so a view the layout lacks is skipped instead of throwing.
     */
    private var retailerLogo: ImageView? = null
    private var storeNameText: TextView? = null
    private var addressText: TextView? = null
    private var distanceIcon: ImageView? = null
    private var distanceText: TextView? = null
    private var openHoursText: TextView? = null
    private var carryOutAvailableAtText: TextView? = null
    private var curbsideAvailableAtText: TextView? = null
    private var driveThruAvailableAtText: TextView? = null
    private var orderAheadSelectorLayout: ConstraintLayout? = null
    private var choosePickupMethodLayout: ConstraintLayout? = null
    private var chooseYourVehicleLayout: ConstraintLayout? = null
    private var readyToGoLayout: ConstraintLayout? = null
    private var carryOutButtonLayout: ConstraintLayout? = null
    private var carryOutButtonIcon: ImageView? = null
    private var carryOutButtonText: TextView? = null
    private var curbsideButtonLayout: ConstraintLayout? = null
    private var curbsideButtonIcon: ImageView? = null
    private var curbsideButtonText: TextView? = null
    private var distanceLayout: ConstraintLayout? = null
    private var driveThruButtonLayout: ConstraintLayout? = null
    private var driveThruButtonText: TextView? = null
    private var driveThruButtonIcon: ImageView? = null
    private var chosenOrderAheadStatusLayout: ConstraintLayout? = null
    private var chosenVehicleLayout: ConstraintLayout? = null
    private var chosenPickupMethodLayout: ConstraintLayout? = null
    private var vehicleOptionsRV: RecyclerView? = null
    private var chosenVehicleTitleText: TextView? = null
    private var chosenVehicleModelText: TextView? = null
    private var chosenPickupMethodText: TextView? = null
    private var closeIcon: ImageView? = null
    private var beginOrderButton: Button? = null
    private var loader: LoaderSkip? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_order_ahead_begin_order, container, false)
    }

    /**
     * The views must be looked up before bindCurrentStoreData and the initialize calls, because
     * all of them write through these fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        retailerLogo = view.findViewById(R.id.retailerLogo)
        storeNameText = view.findViewById(R.id.storeNameText)
        addressText = view.findViewById(R.id.addressText)
        distanceText = view.findViewById(R.id.distanceText)
        openHoursText = view.findViewById(R.id.openHoursText)
        distanceIcon = view.findViewById(R.id.distanceIcon)

        carryOutButtonLayout = view.findViewById(R.id.carryOutButtonLayout)
        curbsideButtonLayout = view.findViewById(R.id.curbsideButtonLayout)
        driveThruButtonLayout = view.findViewById(R.id.driveThruButtonLayout)

        orderAheadSelectorLayout = view.findViewById(R.id.orderAheadSelectorLayout)
        chosenOrderAheadStatusLayout = view.findViewById(R.id.chosenOrderAheadStatusLayout)

        choosePickupMethodLayout = view.findViewById(R.id.choosePickupMethodLayout)
        chooseYourVehicleLayout = view.findViewById(R.id.chooseYourVehicleLayout)
        readyToGoLayout = view.findViewById(R.id.readyToGoLayout)
        chosenVehicleLayout = view.findViewById(R.id.chosenVehicleLayout)
        chosenPickupMethodLayout = view.findViewById(R.id.chosenPickupMethodLayout)

        vehicleOptionsRV = view.findViewById(R.id.vehicleOptionsRV)
        chosenVehicleTitleText = view.findViewById(R.id.chosenVehicleTitleText)
        chosenVehicleModelText = view.findViewById(R.id.chosenVehicleModelText)
        chosenPickupMethodText = view.findViewById(R.id.chosenPickupMethodText)
        closeIcon = view.findViewById(R.id.closeIcon)
        beginOrderButton = view.findViewById(R.id.beginOrderButton)
        loader = view.findViewById(R.id.loader)

        carryOutAvailableAtText = view.findViewById(R.id.carryOutAvailableAtText)
        curbsideAvailableAtText = view.findViewById(R.id.curbsideAvailableAtText)
        driveThruAvailableAtText = view.findViewById(R.id.driveThruAvailableAtText)

        carryOutButtonIcon = view.findViewById(R.id.carryOutButtonIcon)
        carryOutButtonText = view.findViewById(R.id.carryOutButtonText)

        driveThruButtonText = view.findViewById(R.id.driveThruButtonText)
        driveThruButtonIcon = view.findViewById(R.id.driveThruButtonIcon)

        curbsideButtonText = view.findViewById(R.id.curbsideButtonText)
        curbsideButtonIcon = view.findViewById(R.id.curbsideButtonIcon)

        distanceLayout = view.findViewById(R.id.distanceLayout)

        // Binding the store first shows the pickup buttons and sets their click handlers. The
        // availability listeners below can then enable or disable those same buttons.
        bindCurrentStoreData(args.store)

        // Seeds the view model's per-method availability times for this store, which feed the
        // three available-time flows collected below.
        orderAheadBeginOrderViewModelSkip.initializeOrderAheadAvailableHours(args.store)
        initializeStepListener()
        initializeVehicleList()
        initializeCloseIcon()
        initializeBeginOrderButton()
        initializeStartCartListener()
        initializeCurbsideAvailableTimeListeners()
        initializeCarryOutAvailableTimeListener()
        initializeDriveThruAvailableTimeListener()
        initializeLocationListener()

        // The distance row reacts to location permission only in SDK-application mode; otherwise
        // it keeps the visibility set by the layout.
        if (SkipSDKSettings.isSDKApplication()) {
            initializeLocationPermissionListener()
        }
    }

    /**
     * A blank time means curbside can be picked now: the "available at" text is hidden and the
     * button is enabled with on-primary colours. For a non-blank value such as "4:30 PM", the
     * formatted "available at" text is shown and the button is disabled and greyed out.
     */
    private fun initializeCurbsideAvailableTimeListeners() {
        orderAheadBeginOrderViewModelSkip.curbsideAvailableTime.onEach {
            if (it.isBlank()) {
                curbsideAvailableAtText?.hide()
                curbsideButtonLayout?.isClickable = true
                curbsideButtonLayout?.isEnabled = true
                // context is null once the fragment is detached. In that case the colours are
                // skipped, but the enabled state above is still updated.
                context?.let { context ->
                    val colorOnPrimary = ContextCompat.getColor(context, R.color.skip_mco_color_on_primary)
                    val constraintBackground = ContextCompat.getDrawable(context, R.drawable.border_color_on_primary_color_30)
                    curbsideButtonLayout?.background = constraintBackground
                    curbsideButtonIcon?.setColorFilter(colorOnPrimary, PorterDuff.Mode.SRC_IN)
                    curbsideButtonText?.setTextColor(colorOnPrimary)
                }
            } else {
                curbsideAvailableAtText?.show()
                curbsideAvailableAtText?.text = getString(R.string.skip_mco_available_time, it)
                curbsideButtonLayout?.isClickable = false
                curbsideButtonLayout?.isEnabled = false
                context?.let { context ->
                    val unselectedColor = ContextCompat.getColor(context, R.color.skip_mco_unselected_on_primary)
                    val constraintBackground = ContextCompat.getDrawable(context, R.drawable.rounded_primary_color_30)
                    curbsideButtonLayout?.background = constraintBackground
                    curbsideButtonIcon?.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN)
                    curbsideButtonText?.setTextColor(unselectedColor)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Follows the same blank-means-available rule as the curbside listener, applied to the
     * carry-out button, which selects SkipOrderType.PICKUP.
     */
    private fun initializeCarryOutAvailableTimeListener() {
        orderAheadBeginOrderViewModelSkip.carryOutAvailableTime.onEach {
            if (it.isBlank()) {
                carryOutAvailableAtText?.hide()
                carryOutButtonLayout?.isClickable = true
                carryOutButtonLayout?.isEnabled = true
                context?.let { context ->
                    val colorOnPrimary = ContextCompat.getColor(context, R.color.skip_mco_color_on_primary)
                    val constraintBackground = ContextCompat.getDrawable(context, R.drawable.border_color_on_primary_color_30)
                    carryOutButtonLayout?.background = constraintBackground
                    carryOutButtonIcon?.setColorFilter(colorOnPrimary, PorterDuff.Mode.SRC_IN)
                    carryOutButtonText?.setTextColor(colorOnPrimary)
                }
            } else {
                carryOutAvailableAtText?.show()
                carryOutAvailableAtText?.text = getString(R.string.skip_mco_available_time, it)
                carryOutButtonLayout?.isClickable = false
                carryOutButtonLayout?.isEnabled = false
                context?.let { context ->
                    val unselectedColor = ContextCompat.getColor(context, R.color.skip_mco_unselected_on_primary)
                    val constraintBackground = ContextCompat.getDrawable(context, R.drawable.rounded_primary_color_30)
                    carryOutButtonLayout?.background = constraintBackground
                    carryOutButtonIcon?.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN)
                    carryOutButtonText?.setTextColor(unselectedColor)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Follows the same blank-means-available rule as the curbside listener, applied to the
     * drive-thru button and its texts.
     */
    private fun initializeDriveThruAvailableTimeListener() {
        orderAheadBeginOrderViewModelSkip.driveThruAvailableTime.onEach {
            if (it.isBlank()) {
                driveThruAvailableAtText?.hide()
                driveThruButtonLayout?.isClickable = true
                driveThruButtonLayout?.isEnabled = true
                context?.let { context ->
                    val colorOnPrimary = ContextCompat.getColor(context, R.color.skip_mco_color_on_primary)
                    val constraintBackground = ContextCompat.getDrawable(context, R.drawable.border_color_on_primary_color_30)
                    driveThruButtonLayout?.background = constraintBackground
                    driveThruButtonIcon?.setColorFilter(colorOnPrimary, PorterDuff.Mode.SRC_IN)
                    driveThruButtonText?.setTextColor(colorOnPrimary)
                }
            } else {
                driveThruAvailableAtText?.show()
                driveThruAvailableAtText?.text = getString(R.string.skip_mco_available_time, it)
                driveThruButtonLayout?.isClickable = false
                driveThruButtonLayout?.isEnabled = false
                context?.let { context ->
                    val unselectedColor = ContextCompat.getColor(context, R.color.skip_mco_unselected_on_primary)
                    val constraintBackground = ContextCompat.getDrawable(context, R.drawable.rounded_primary_color_30)
                    driveThruButtonLayout?.background = constraintBackground
                    driveThruButtonIcon?.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN)
                    driveThruButtonText?.setTextColor(unselectedColor)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * When a nearby-stores screen exists, closing pops back to it. Otherwise closing exits the
     * SDK. onDismiss checks the same showNearbyStores flag, so both paths agree on whether to
     * exit.
     */
    private fun initializeCloseIcon() {
        closeIcon?.setOnClickListener {
            if (SkipSDKSettings.showNearbyStores) {
                findNavController().popBackStack()
            } else {
                SkipUISDK.exitSkip(false)
            }
        }
    }

    /**
     * The header shows store.city in the store-name view. The logo URL may be null when the store
     * has no retailer, in which case Glide is given a null model.
     */
    private fun bindCurrentStoreData(store: SkipStore) {
        retailerLogo?.let {
            Glide.with(this)
                .load(store.retailer?.logoUrl)
                .into(it)
        }

        storeNameText?.text = store.city
        addressText?.text = store.address
        // Store hours take priority and order-ahead hours are the fallback. If both are null, the
        // hours text is hidden.
        if (store.storeHours != null) {
            // The !! re-reads the property that was checked for null just above.
            openHoursText?.let { showOpenHoursForHours(store.storeHours!!, it) }
        } else if (store.orderAheadHours != null) {
            openHoursText?.let { showOpenHoursForHours(store.orderAheadHours!!, it) }
        } else {
            openHoursText?.hide()
        }

        bindDistanceData()

        setupAvailableOrderAheadOptions()
    }

    /**
     * Only the order types listed in args.store.orderTypes get their button shown and wired; the
     * others keep the layout's default visibility. A click only reports the type to the view
     * model, and the resulting step change comes back through beginOrderAheadStep. A repeated type
     * just sets the same listener again.
     */
    private fun setupAvailableOrderAheadOptions() {
        for (orderType in args.store.orderTypes) {
            when (orderType) {
                SkipStoreOrderType.CURBSIDE -> {
                    curbsideButtonLayout?.show()
                    curbsideButtonLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(SkipOrderType.CURBSIDE)
                    }
                }
                SkipStoreOrderType.DRIVE_THRU -> {
                    driveThruButtonLayout?.show()
                    driveThruButtonLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(SkipOrderType.DRIVE_THRU)
                    }
                }
                SkipStoreOrderType.PICKUP -> {
                    carryOutButtonLayout?.show()
                    carryOutButtonLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(SkipOrderType.PICKUP)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * The emitted location itself is ignored. bindDistanceData reads only args.store, so the shown
     * text changes only when that store's in-store check or calculatedDistance gives a different
     * result.
     */
    private fun initializeLocationListener() {
        locationViewModel.location.onEach {
            bindDistanceData()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * When the user counts as in store for scan-and-go, the row shows the "you are here" text with
     * the here icon in clickable blue. Otherwise it shows calculatedDistance formatted by
     * toString(1) inside the miles-away string, with the directions icon in the unselected colour.
     */
    private fun bindDistanceData() {
        if (args.store.inStoreForScanAndGo()) {
            distanceText?.text = getString(R.string.skip_mco_you_are_here)

            distanceIcon?.let {
                Glide.with(this)
                    .load(R.drawable.here_icon)
                    .into(it)
            }

            context?.let { context ->
                val clickableColor = context.getColorCompat(R.color.skip_mco_clickable_blue)
                distanceText?.setTextColor(clickableColor)
            }
        } else {
            distanceText?.text = getString(R.string.skip_mco_distance_miles_away, args.store.calculatedDistance.toString(1))

            distanceIcon?.let {
                Glide.with(this)
                    .load(R.drawable.directions_icon)
                    .into(it)
            }

            context?.let { context ->
                val unselectedColor = context.getColorCompat(R.color.skip_mco_unselected_on_primary)
                distanceText?.setTextColor(unselectedColor)
            }
        }
    }

    /**
     * GRANTED shows the distance row, while DEFAULT and both denied statuses remove it. Any other
     * status leaves the row as it was.
     */
    private fun initializeLocationPermissionListener() {
        permissionViewModel.locationPermissionStatus.onEach {
            when (it) {
                PermissionStatusSkip.GRANTED -> {
                    distanceLayout?.show()
                }
                PermissionStatusSkip.DENIED_ALWAYS, PermissionStatusSkip.DENIED, PermissionStatusSkip.DEFAULT -> {
                    distanceLayout?.remove()
                }
                else -> {
                    // don't do anything for any other case
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Each emission replaces the adapter's whole vehicle list and redraws every row.
     */
    private fun initializeVehicleList() {
        vehicleOptionsRV?.adapter = vehicleOptionsAdapter
        orderAheadBeginOrderViewModelSkip.orderAheadVehicles.onEach {
            vehicleOptionsAdapter.setVehicles(it)
            vehicleOptionsAdapter.notifyDataSetChanged()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Each step emission resets the visibility of every section it handles. Click listeners are
     * set again on each emission, replacing the earlier ones, so tapping a summary row sends the
     * user back to that step.
     */
    private fun initializeStepListener() {
        orderAheadBeginOrderViewModelSkip.beginOrderAheadStep.onEach {
            when (it) {
                // The first step hides the chosen-status summary and every section except the
                // pickup-method picker.
                OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ChoosePickupMethod -> {
                    chosenOrderAheadStatusLayout?.remove()
                    orderAheadSelectorLayout?.show()
                    choosePickupMethodLayout?.show()
                    chosenVehicleLayout?.remove()
                    chooseYourVehicleLayout?.remove()
                    readyToGoLayout?.remove()
                }

                // Shows the chosen pickup method as a tappable summary above the vehicle picker.
                // The vehicle summary stays removed because no vehicle has been confirmed at this
                // step.
                OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ChooseYourVehicle -> {
                    orderAheadSelectorLayout?.show()
                    chosenPickupMethodLayout?.show()
                    chosenOrderAheadStatusLayout?.show()
                    chooseYourVehicleLayout?.show()
                    choosePickupMethodLayout?.remove()
                    chosenVehicleLayout?.remove()
                    readyToGoLayout?.remove()

                    setSelectedMethodText()

                    chosenPickupMethodLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.stepSelected(OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ChoosePickupMethod)
                    }
                }

                // chosenPickupMethodLayout is not shown here; it keeps whatever visibility the
                // earlier step gave it.
                OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ReadyToGo -> {
                    orderAheadSelectorLayout?.show()
                    chosenOrderAheadStatusLayout?.show()
                    choosePickupMethodLayout?.remove()
                    chooseYourVehicleLayout?.remove()
                    readyToGoLayout?.show()

                    setSelectedMethodText()

                    chosenPickupMethodLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.stepSelected(OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ChoosePickupMethod)
                    }

                    chosenVehicleLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.stepSelected(OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ChooseYourVehicle)
                    }

                    // Only curbside and drive-thru use a vehicle, so for carry-out (PICKUP) the
                    // vehicle summary row is removed.
                    if (orderAheadBeginOrderViewModelSkip.selectedOrderAheadType == SkipOrderType.CURBSIDE
                        || orderAheadBeginOrderViewModelSkip.selectedOrderAheadType == SkipOrderType.DRIVE_THRU) {
                        setSelectedVehicleText()
                        chosenVehicleLayout?.show()
                    } else {
                        chosenVehicleLayout?.remove()
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Because the view model is activity-scoped, its begin-order state is cleared on every
     * dismiss. The SDK is exited only when no cart start is in flight and there is no
     * nearby-stores screen to return to.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        orderAheadBeginOrderViewModelSkip.resetOrderAheadStatus()
        if (!startingCart && !SkipSDKSettings.showNearbyStores) {
            SkipUISDK.exitSkip(false)
        }
    }

    /**
     * Forwards the tapped vehicle to the view model, which decides the next step.
     */
    override fun vehicleSelected(vehicle: OrderAheadVehicle) {
        orderAheadBeginOrderViewModelSkip.selectedVehicle(vehicle)
    }

    /**
     * Curbside is labelled from the enum name passed through capitalizeWords, while drive-thru and
     * carry-out use string resources. The whole method name is bolded, and TextUtils.concat keeps
     * that span, so only the name after the label and space appears bold.
     */
    private fun setSelectedMethodText() {
        val builder: SpannableStringBuilder = when (orderAheadBeginOrderViewModelSkip.selectedOrderAheadType) {
            SkipOrderType.CURBSIDE -> {
                SpannableStringBuilder(orderAheadBeginOrderViewModelSkip.selectedOrderAheadType?.name?.capitalizeWords())
            }
            SkipOrderType.DRIVE_THRU -> {
                SpannableStringBuilder(getString(R.string.skip_mco_drive_thru).capitalizeWords())
            }
            SkipOrderType.PICKUP -> {
                SpannableStringBuilder(getString(R.string.skip_mco_carry_out).capitalizeWords())
            }
            null -> {
                SpannableStringBuilder()
            }
        }

        builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        chosenPickupMethodText?.text = TextUtils.concat(
                getString(R.string.skip_mco_pick_up_method_colon),
                " ", builder)
    }

    /**
     * A null request body means the selection is incomplete, so the user is sent back to the first
     * step. Otherwise startingCart is set before the request, so a dismiss that happens while the
     * cart starts does not exit the SDK.
     */
    private fun initializeBeginOrderButton() {
        beginOrderButton?.setOnClickListener {
            val orderAheadRequestBody = orderAheadBeginOrderViewModelSkip.orderAheadRequestBody
            if (orderAheadRequestBody == null) {
                orderAheadBeginOrderViewModelSkip.stepSelected(OrderAheadBeginOrderViewModel.OrderAheadBeginningStep.ChoosePickupMethod)
            } else {
                startingCart = true
                shoppingViewModel.startOrderAheadCart(args.store.id, orderAheadRequestBody)
            }
        }
    }

    /**
     * Builds a bold title from the selected vehicle's colour and type enum names, placed after the
     * vehicle label. The make and model go in a separate line below it.
     */
    private fun setSelectedVehicleText() {
        val vehicle = orderAheadBeginOrderViewModelSkip.selectedVehicle

        val vehicleTitle = "${vehicle?.color?.name?.capitalizeWords()} ${vehicle?.type?.name?.capitalizeWords()}"
        val vehicleTitleBuilder = SpannableStringBuilder(vehicleTitle)

        vehicleTitleBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, vehicleTitleBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        chosenVehicleTitleText?.text = TextUtils.concat(
            getString(R.string.skip_mco_vehicle_colon),
            " ", vehicleTitleBuilder)

        chosenVehicleModelText?.text = vehicle?.makeAndModel
    }

    /**
     * On ERROR the loader is hidden and the error alert is opened. startingCart is then cleared so
     * that a later dismiss can exit again. The ERROR state is expected to carry both errorResponse
     * and statusCode, and the !! throws if either is null. Any status other than ERROR or LOADING,
     * success included, does nothing here.
     */
    private fun initializeStartCartListener() {
        shoppingViewModel.startingCart.onEach {
            when (it.status) {
                ResourceStatus.ERROR -> {
                    loader?.hide()
                    val error = it.errorResponse!!
                    val statusCode = it.statusCode!!

                    val bundle = bundleOf(
                        "error" to NetworkSkipError(
                            "Uh Oh",
                            error,
                            statusCode,
                            getString(R.string.skip_mco_okay)
                        )
                    )
                    findNavController().navigate(R.id.showErrorAlert, bundle)
                    startingCart = false
                }
                ResourceStatus.LOADING -> {
                    loader?.show()
                }

                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The request-type update only drives the loader: it is shown while loading and hidden on
        // success or error.
        shoppingViewModel.setOrderAheadRequestType.onEach {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    loader?.hide()
                }
                ResourceStatus.ERROR -> {
                    loader?.hide()
                }
                ResourceStatus.LOADING -> {
                    loader?.show()
                }

                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Opens the add-vehicle screen through navigateSafe instead of calling the nav controller
     * directly.
     */
    override fun addNewVehicleSelected() {
        val action = OrderAheadBeginOrderBottomSheetDirections.showAddNewVehicleScreen()
        navigateSafe(action)
    }
}
