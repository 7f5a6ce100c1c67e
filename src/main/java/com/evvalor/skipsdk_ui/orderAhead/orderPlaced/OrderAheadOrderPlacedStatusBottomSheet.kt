/*
 * Shows the live status of one placed order-ahead cart as a bottom sheet: a three-step progress
 * bar, one instruction panel at a time, rows summarising choices already made, and a completion
 * panel with rating buttons and confetti. The cart arrives through navigation arguments and is
 * stored in currentCart. It is then replaced whenever the incomplete-carts flow or a request
 * result delivers a newer copy, and each replacement is passed to bindCartStatus to redraw. Flows
 * from the activity-scoped view models decide which instruction panel and which completed-action
 * rows are visible, while click handlers write back into those same view models. currentCart must
 * be set before bindCartStatus or setupAvailableOrderAheadOptions run, because both read it.
 */
package com.evvalor.skipsdk_ui.orderAhead.orderPlaced

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.KeyEvent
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

import com.github.ybq.android.spinkit.SpinKitView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.BottomSheetDraggableCloseView
import com.evvalor.skipsdk_ui.helpers.ExpandedBottomSheetDialogFragmentWithoutPeek
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.orderAhead.beginOrder.OrderAheadVehicleOptionsAdapter
import com.evvalor.skipsdk_ui.shopping.checkedOut.OrderCompleteBottomSheetDirections
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.SkipViewModel
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import com.evvalor.skipshopper.SkipSDK.helpers.toString
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.convertToVehicle
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.maybeGetStore
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.retailer
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.ActiveOrderAheadOrderViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadBeginOrderViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadOrderPlacedViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadOrderPlacedViewModel.OrderPlacedCompletedActionToShow
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadOrderPlacedViewModel.OrderPlacedInstructionStep
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.feedback.FeedbackViewModel

import java.util.Random

import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn

import model.CustomerLocationStatusSkip
import model.NetworkSkipError
import model.OrderAheadVehicle
import model.SkipCart
import model.SkipOrderType.CURBSIDE
import model.SkipOrderType.DRIVE_THRU
import model.SkipOrderType.PICKUP
import model.SkipPreperationStatus.COMPLETED
import model.SkipPreperationStatus.PREPARING
import model.SkipPreperationStatus.READY
import model.SkipPreperationStatus.RECEIVED
import model.SkipStoreOrderType

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.emitters.StreamEmitter
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * The sheet also acts as the vehicle adapter's selection listener, so taps in the vehicle list
 * arrive at addNewVehicleSelected and vehicleSelected below.
 */
class OrderAheadOrderPlacedStatusBottomSheet: ExpandedBottomSheetDialogFragmentWithoutPeek(), OrderAheadVehicleOptionsAdapter.OrderAheadVehicleSelectionListener {
    /**
     * All view models are scoped to the activity, so anything this sheet sets on them, such as the
     * chosen order type or vehicle, is also seen by other screens in the same activity.
     */
    private val skipViewModel: SkipViewModel by activityViewModels()
    private val orderAheadBeginOrderViewModelSkip: OrderAheadBeginOrderViewModel by activityViewModels()
    private val activeOrderAheadOrderViewModel: ActiveOrderAheadOrderViewModel by activityViewModels()
    private val orderAheadOrderPlacedViewModel: OrderAheadOrderPlacedViewModel by activityViewModels()
    private val feedbackViewModel: FeedbackViewModel by activityViewModels()
    /**
     * Built at construction with this sheet as its listener, but attached to the RecyclerView only
     * in initializeVehicleList.
     */
    private val vehicleOptionsAdapter = OrderAheadVehicleOptionsAdapter(this)
    /**
     * Holds the cart as it was when the sheet was opened. After setup its id is the only part
     * still used, to pick this cart out of later cart lists.
     */
    private val args: OrderAheadOrderPlacedStatusBottomSheetArgs by navArgs()

    /**
     * View references are nullable and are filled in onViewCreated. Every later use goes through
     * ?., so an id missing from the layout leaves that part of the screen untouched instead of
     * throwing.
     */
    private var step1CheckMark: ImageView? = null
    private var step1Text: TextView? = null
    private var step1Loader: SpinKitView? = null
    private var step1ToStep2Progress: View? = null
    private var step2CheckMark: ImageView? = null
    private var step2Text: TextView? = null
    private var step2Loader: SpinKitView? = null
    private var step2ToStep3Progress: View? = null
    private var step3CheckMark: ImageView? = null
    private var step3Text: TextView? = null
    private var step3Loader: SpinKitView? = null
    private var receiptButtonLayout: ConstraintLayout? = null
    private var showReceiptInstructionsLayout: ConstraintLayout? = null
    private var instructionsLayout: ConstraintLayout? = null
    private var headToStoreLayout: ConstraintLayout? = null
    private var showReceiptTitleText: TextView? = null
    private var showReceiptSubtitleText: TextView? = null
    private var orderStatusText: TextView? = null
    private var haveIdReadyLayout: ConstraintLayout? = null

    private var actionButton: Button? = null
    private var distanceText: TextView? = null
    private var retailerStoreText: TextView? = null
    private var addressText: TextView? = null
    private var pickupMethodCompletedActionLayout: ConstraintLayout? = null
    private var vehicleCompletedActionLayout: ConstraintLayout? = null
    private var pickupMethodCompletedActionText: TextView? = null
    private var vehicleCompletedActionText: TextView? = null
    private var choosePickupMethodLayout: ConstraintLayout? = null
    private var chooseYourVehicleLayout: ConstraintLayout? = null
    private var arrivedAtStoreCompletedActionLayout: ConstraintLayout? = null
    private var arrivedAtStoreCompletedActionText: TextView? = null
    private var arrivedAtStoreCompletedActionArrow: ImageView? = null

    private var orderCompleteTitle: TextView? = null
    private var loader: LoaderSkip? = null
    private var orderCompleteDateTime: TextView? = null
    private var orderCompleteLayout: ConstraintLayout? = null

    private var storeMessage: TextView? = null
    private var greatButton: TextView? = null
    private var goodButton: TextView? = null
    private var badButton: TextView? = null
    private var terribleButton: TextView? = null
    private var orderDeliveredTimeText: TextView? = null
    /**
     * Starts at 0 and is set to 4, 3, 2 or 1 by the great, good, bad and terrible buttons. The
     * feedback success handler reads it to decide which button stays visible. At 0 no branch
     * matches there, so only the disabling runs.
     */
    private var selectedRating: Int = 0
    private var howWasItText: TextView? = null
    private var konfettiView: KonfettiView? = null
    private var carryOutButtonLayout: ConstraintLayout? = null
    private var curbsideButtonLayout: ConstraintLayout? = null
    private var driveThruButtonLayout: ConstraintLayout? = null
    private var vehicleOptionsRV: RecyclerView? = null
    private var downArrowBackButton: ImageView? = null
    private var closeSheetView: BottomSheetDraggableCloseView? = null

    /**
     * Read by most handlers at the moment they run, so clicks always act on the newest cart. Any
     * read before onViewCreated assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var currentCart: SkipCart
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container. The returned view becomes the sheet's
        // content.
        return inflater.inflate(R.layout.bottom_sheet_order_ahead_order_placed_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All lookups happen here, before any listener starts, so the flows below always find
        // their views assigned.
        step1CheckMark = view.findViewById(R.id.step1Checkmark)
        step1Text = view.findViewById(R.id.step1Text)
        step1Loader = view.findViewById(R.id.step1Loader)
        step1ToStep2Progress = view.findViewById(R.id.step1ToStep2Progress)

        step2CheckMark = view.findViewById(R.id.step2Checkmark)
        step2Text = view.findViewById(R.id.step2Text)
        step2Loader = view.findViewById(R.id.step2Loader)
        step2ToStep3Progress = view.findViewById(R.id.step2ToStep3Progress)

        step3CheckMark = view.findViewById(R.id.step3Checkmark)
        step3Text = view.findViewById(R.id.step3Text)
        step3Loader = view.findViewById(R.id.step3Loader)

        receiptButtonLayout = view.findViewById(R.id.receiptButtonLayout)
        instructionsLayout = view.findViewById(R.id.instructionsLayout)
        headToStoreLayout = view.findViewById(R.id.headToStoreLayout)
        showReceiptInstructionsLayout = view.findViewById(R.id.showReceiptInstructionsLayout)
        showReceiptTitleText = view.findViewById(R.id.showReceiptTitleText)
        showReceiptSubtitleText = view.findViewById(R.id.showReceiptSubtitleText)
        orderStatusText = view.findViewById(R.id.orderStatusText)
        haveIdReadyLayout = view.findViewById(R.id.haveIdReadyLayout)
        distanceText = view.findViewById(R.id.distanceText)
        retailerStoreText = view.findViewById(R.id.retailerStoreText)
        addressText = view.findViewById(R.id.addressText)

        pickupMethodCompletedActionLayout = view.findViewById(R.id.pickupMethodCompletedActionLayout)
        vehicleCompletedActionLayout = view.findViewById(R.id.vehicleCompletedActionLayout)
        arrivedAtStoreCompletedActionLayout = view.findViewById(R.id.arrivedAtStoreCompletedActionLayout)
        arrivedAtStoreCompletedActionText = view.findViewById(R.id.arrivedAtStoreCompletedActionText)

        arrivedAtStoreCompletedActionArrow = view.findViewById(R.id.arrivedAtStoreCompletedActionArrow)
        vehicleCompletedActionText = view.findViewById(R.id.vehicleCompletedActionText)
        pickupMethodCompletedActionText = view.findViewById(R.id.pickupMethodCompletedActionText)

        choosePickupMethodLayout = view.findViewById(R.id.choosePickupMethodLayout)
        chooseYourVehicleLayout = view.findViewById(R.id.chooseYourVehicleLayout)

        orderCompleteTitle = view.findViewById(R.id.orderCompleteTitle)
        actionButton = view.findViewById(R.id.actionButton)
        loader = view.findViewById(R.id.loader)
        orderCompleteDateTime = view.findViewById(R.id.orderCompleteDateTime)
        orderCompleteLayout = view.findViewById(R.id.orderCompleteLayout)
        storeMessage = view.findViewById(R.id.storeMessage)
        greatButton = view.findViewById(R.id.greatButton)
        goodButton = view.findViewById(R.id.goodButton)
        badButton = view.findViewById(R.id.badButton)
        terribleButton = view.findViewById(R.id.terribleButton)
        orderDeliveredTimeText = view.findViewById(R.id.orderDeliveredTimeText)
        howWasItText = view.findViewById(R.id.howWasItText)
        konfettiView = view.findViewById(R.id.konfettiView)
        carryOutButtonLayout = view.findViewById(R.id.carryOutButtonLayout)
        curbsideButtonLayout = view.findViewById(R.id.curbsideButtonLayout)
        driveThruButtonLayout = view.findViewById(R.id.driveThruButtonLayout)
        vehicleOptionsRV = view.findViewById(R.id.vehicleOptionsRV)
        downArrowBackButton = view.findViewById(R.id.downArrowBackButton)
        closeSheetView = view.findViewById(R.id.closeSheetView)

        // The completion panel starts out of view. bindCartStatus hides it for the RECEIVED,
        // PREPARING and READY statuses and shows it only for COMPLETED.
        orderCompleteLayout?.remove()

        // Must come before bindCartStatus, because bindHeadToStoreDetails reads currentCart rather
        // than its argument.
        currentCart = args.cart
        orderAheadOrderPlacedViewModel.updateCart(args.cart)

        // preselect the order type and vehicle already stored on the cart
        args.cart.orderAheadInfo?.let { oaInfo ->
            orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(oaInfo.orderType)
            // Only curbside and drive-thru carry a stored vehicle. Converting it seeds the vehicle
            // selection so it matches what the cart already holds. Pickup and any other type leave
            // the selection alone.
            when (oaInfo.orderType) {
                CURBSIDE -> {
                    oaInfo.curbside?.let { curbside ->
                        orderAheadBeginOrderViewModelSkip.selectedVehicle(curbside.convertToVehicle())
                    }
                }
                DRIVE_THRU -> {
                    oaInfo.driveThru?.let { driveThru ->
                        orderAheadBeginOrderViewModelSkip.selectedVehicle(driveThru.convertToVehicle())
                    }
                }
                else -> {}
            }
        }

        // The first draw uses the navigation copy. The listeners started next may emit right away
        // and redraw from newer data. Each collection runs in viewLifecycleOwner.lifecycleScope,
        // so it stops when the view is destroyed.
        bindCartStatus(args.cart)
        initializeCartListener()
        initializeReceiptButton()
        initializeInstructionStepListener()
        initializeCompletedActionsListener()
        initializeSettingCustomerLocationListener()
        initializeSubmittingFeedbackListener()
        initializeCSATButtons()
        initializeConfetti()
        initializeVehicleList()
        // Runs once with the cart as it is now. Later cart updates do not rebuild the pickup
        // method buttons.
        setupAvailableOrderAheadOptions()
        initializeSetOrderAheadRequestType()
        initializeBackButton()
        initializeShopperListener()
        initializeDraggableView()
    }

    /**
     * When the nearby-stores setting is off, the drag handle is hidden and dragging is turned off.
     * Closing then goes through the back paths set up below, which ask for confirmation.
     */
    private fun initializeDraggableView() {
        if (!SkipSDKSettings.showNearbyStores) {
            closeSheetView?.hide()
            bottomSheetBehavior?.isDraggable = false
        }
    }

    private fun initializeShopperListener() {
        // Every non-null shopper emission calls connectToShopperWebsocket again, so a repeated
        // emission triggers another call. Null emissions are ignored.
        skipViewModel.shopper.onEach {
            it?.let {
                activeOrderAheadOrderViewModel.connectToShopperWebsocket()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * With nearby stores off, back opens a dismiss confirmation instead of leaving. Otherwise it
     * simply pops this destination. The system back key reuses this listener through performClick
     * in initializeSystemBackButtonBehavior.
     */
    private fun initializeBackButton() {
        if (!SkipSDKSettings.showNearbyStores) {
            downArrowBackButton?.setOnClickListener {
                navigateSafe(
                    OrderAheadOrderPlacedStatusBottomSheetDirections.showDismissOrderAheadConfirmation()
                )
            }
        } else {
            downArrowBackButton?.setOnClickListener {
                findNavController().popBackStack()
            }
        }
    }

    /**
     * Redraws the whole status from a cart. It is called from onViewCreated, from the
     * incomplete-carts listener and on request success. Each branch sets only the views it lists,
     * so a view that a branch does not touch keeps whatever an earlier call set. A null or
     * unlisted preparation status updates only the store details, date, ID banner and view model.
     */
    private fun bindCartStatus(cart: SkipCart) {
        bindHeadToStoreDetails()
        // Shows the last-updated time by default. The COMPLETED branch overwrites it with the
        // tendered timestamp.
        orderCompleteDateTime?.text = cart.updatedAtTimestampFormattedString
        orderAheadOrderPlacedViewModel.updateCart(cart)

        // Re-evaluated on every bind, so the ID reminder follows the cart's current idRequired
        // flag.
        if (cart.idRequired) haveIdReadyLayout?.show()
        else haveIdReadyLayout?.remove()

        when (cart.orderAheadInfo?.preparationStatus) {
            RECEIVED -> {
                orderStatusText?.text = getString(R.string.skip_mco_your_order_is_confirmed)
                orderCompleteTitle?.text = getString(R.string.skip_mco_order_placed).capitalizeWords()
                orderCompleteLayout?.hide()
            }
            PREPARING -> {
                orderStatusText?.text = getString(R.string.skip_mco_preparing_your_order)
                orderCompleteTitle?.text = getString(R.string.skip_mco_order_placed).capitalizeWords()
                orderCompleteLayout?.hide()
                // move along steps
                step2Loader?.show()
                step2CheckMark?.hide()
                step2Text?.text = getString(R.string.skip_mco_preparing_order)
                context?.let { step2ToStep3Progress?.setBackgroundColor(it.getColorCompat(R.color.skip_mco_color_on_primary_light)) }
                context?.let { step2Text?.setTextColor(it.getColorCompat(R.color.skip_mco_color_on_primary_light)) }

                // Step 3 is reset to its not-started look, with no loader, no check mark and
                // normal weight.
                step3Loader?.hide()
                step3CheckMark?.hide()
                step3Text?.text = getString(R.string.skip_mco_head_to_the_store)
                context?.let { step3Text?.setTextColor(it.getColorCompat(R.color.skip_mco_color_on_primary_light)) }
                step3Text?.setTypeface(null, Typeface.NORMAL)
            }
            READY -> {
                orderStatusText?.text = getString(R.string.skip_mco_your_order_is_prepared)
                orderCompleteTitle?.text = getString(R.string.skip_mco_order_placed).capitalizeWords()
                orderCompleteLayout?.hide()
                // READY marks step 2 done and makes step 3 active with a loader, blue text and
                // bold weight. The step 3 text depends on location. Not at the store or en route
                // gives "head to the store". At the store gives "wait in car" for curbside and
                // drive-thru, and "head to the store" for pickup. Any other location or order type
                // keeps the previous text.
                showStep2AsCompleted()
                val customerLocationStatus = cart.orderAheadInfo?.customerLocationStatus
                when (customerLocationStatus) {
                    CustomerLocationStatusSkip.not_at_store, CustomerLocationStatusSkip.en_route -> {
                        step3Text?.text = getString(R.string.skip_mco_head_to_the_store)
                    }
                    CustomerLocationStatusSkip.at_store -> {
                        val orderType = cart.orderAheadInfo?.orderType
                        when(orderType) {
                            CURBSIDE, DRIVE_THRU -> {
                                step3Text?.text = getString(R.string.skip_mco_wait_in_car)
                            }
                            PICKUP -> {
                                step3Text?.text = getString(R.string.skip_mco_head_to_the_store)
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
                step3Loader?.show()
                step3CheckMark?.hide()
                context?.let { step3Text?.setTextColor(it.getColorCompat(R.color.skip_mco_clickable_blue)) }
                step3Text?.setTypeface(null, Typeface.BOLD)
            }
            // COMPLETED marks steps 2 and 3 done, shows the completion panel and hides the action
            // button. The date switches to the tendered timestamp.
            COMPLETED -> {
                orderCompleteTitle?.text = getString(R.string.skip_mco_order_complete).capitalizeWords()
                orderStatusText?.text = getString(R.string.skip_mco_your_order_is_prepared)
                orderCompleteDateTime?.text = cart.tenderedTimestampFormattedString
                step3Text?.setTypeface(null, Typeface.BOLD)
                showStep2AsCompleted()
                showStep3AsCompleted()
                orderCompleteLayout?.show()
                actionButton?.hide()

                orderDeliveredTimeText?.text = cart.tenderedTimeFormattedString

                // thank you message
                storeMessage?.let {
                    val storeMessage = cart.maybeGetStore()?.checkoutMessage
                    this.storeMessage?.text = storeMessage?.replace("|", "\n")
                        ?: getString(R.string.skip_mco_thank_you_for_shopping_contact_free_safe_simple_convenient)
                }
            }
            else -> {}
        }
    }

    /**
     * Shared by READY and COMPLETED: swaps the step 2 loader for the check mark and turns its text
     * and the connector to step 3 green.
     */
    private fun showStep2AsCompleted() {
        step2Loader?.hide()
        step2CheckMark?.show()
        step2Text?.text = getString(R.string.skip_mco_order_prepared)
        context?.let { step2Text?.setTextColor(it.getColorCompat(R.color.skip_mco_success_green)) }
        context?.let { step2ToStep3Progress?.setBackgroundColor(it.getColorCompat(R.color.skip_mco_success_green)) }
    }

    /**
     * Used only by COMPLETED. No connector follows step 3, so only its text, loader and check mark
     * change.
     */
    private fun showStep3AsCompleted() {
        step3Loader?.hide()
        step3CheckMark?.show()
        step3Text?.text = getString(R.string.skip_mco_completed)
        context?.let { step3Text?.setTextColor(it.getColorCompat(R.color.skip_mco_success_green)) }
    }

    /**
     * Reads currentCart, not the cart passed to bindCartStatus. Every caller (onViewCreated,
     * handleRequestStatus and initializeCartListener) sets currentCart first, so both are the same
     * cart.
     */
    private fun bindHeadToStoreDetails() {
        val store = currentCart.maybeGetStore()
        val retailer = store?.retailer
        retailerStoreText?.text = "${retailer?.displayName} - ${store?.city?.capitalizeWords()}"
        addressText?.text = store?.address
        // When the cart has no store, null is passed as the format argument for the distance
        // string.
        distanceText?.text = getString(R.string.skip_mco_distance_mi, store?.let { it.calculatedDistance.toString(1) })
    }

    /**
     * Each emission is the complete set of rows to show. All three rows are removed first, and
     * then each listed action is shown again. The rows' positions come from the layout, not from
     * the order of the list.
     */
    private fun initializeCompletedActionsListener() {
        orderAheadOrderPlacedViewModel.completedActionsToShow
            .onEach { completedActions ->
                // remove all actions
                pickupMethodCompletedActionLayout?.remove()
                vehicleCompletedActionLayout?.remove()
                arrivedAtStoreCompletedActionLayout?.remove()

                completedActions.forEach { action ->
                    when (action) {
                        OrderPlacedCompletedActionToShow.PickupMethodChosen -> {
                            // Unknown or null order types give an empty builder, so the row reads
                            // only the "pick up method" label followed by a space.
                            val pickupMethodChosen = when (currentCart.orderAheadInfo?.orderType) {
                                CURBSIDE -> SpannableStringBuilder(getString(R.string.skip_mco_curbside))
                                DRIVE_THRU -> SpannableStringBuilder(getString(R.string.skip_mco_drive_thru))
                                PICKUP -> SpannableStringBuilder(getString(R.string.skip_mco_carry_out))
                                else -> SpannableStringBuilder()
                            }
                            // Bold covers the whole chosen value. With exclusive bounds, text
                            // placed before or after it by concat stays normal.
                            pickupMethodChosen.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                pickupMethodChosen.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // TextUtils.concat keeps the span, so only the method name is bold.
                            // Tapping the row sends the flow back to the ChoosePickupMethod step.
                            pickupMethodCompletedActionText?.text = TextUtils.concat(
                                getString(R.string.skip_mco_pick_up_method_colon),
                                " ",
                                pickupMethodChosen
                            )
                            pickupMethodCompletedActionLayout?.show()
                            pickupMethodCompletedActionLayout?.setOnClickListener {
                                orderAheadOrderPlacedViewModel.setInstructionStep(
                                    OrderPlacedInstructionStep.ChoosePickupMethod
                                )
                            }
                        }

                        OrderPlacedCompletedActionToShow.VehicleChosen -> {
                            // The vehicle's colour and type string from the cart is bolded the
                            // same way, after the vehicle label.
                            val details =
                                SpannableStringBuilder(currentCart.orderAheadInfo?.chosenVehicleColorAndType)
                            details.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                details.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            vehicleCompletedActionText?.text = TextUtils.concat(
                                getString(R.string.skip_mco_vehicle_colon),
                                " ",
                                details
                            )
                            vehicleCompletedActionLayout?.show()
                            // Tapping the vehicle row reopens the ChooseVehicle step so a
                            // different vehicle can be picked.
                            vehicleCompletedActionLayout?.setOnClickListener {
                                orderAheadOrderPlacedViewModel.setInstructionStep(
                                    OrderPlacedInstructionStep.ChooseVehicle
                                )
                            }
                        }

                        // Curbside shows the parking info, or a prompt when there is none, with an
                        // arrow. Tapping it sets EnterParkingDetails, which the instruction
                        // listener turns into navigation to the parking screen. Drive-thru and
                        // pickup show a fixed "arrived" text and hide the arrow, and this branch
                        // sets no click listener for them.
                        OrderPlacedCompletedActionToShow.ArrivedAtStore -> {
                            arrivedAtStoreCompletedActionLayout?.show()

                            when (currentCart.orderAheadInfo?.orderType) {
                                CURBSIDE -> {
                                    arrivedAtStoreCompletedActionLayout?.setOnClickListener {
                                        orderAheadOrderPlacedViewModel.setInstructionStep(OrderPlacedInstructionStep.EnterParkingDetails)
                                    }
                                    val parking =
                                        currentCart.orderAheadInfo?.curbside?.parkingInfo
                                            ?: getString(R.string.skip_mco_please_tell_us_where_you_parked)
                                    val parkingText = SpannableStringBuilder(parking)
                                    parkingText.setSpan(
                                        StyleSpan(Typeface.BOLD),
                                        0,
                                        parkingText.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    arrivedAtStoreCompletedActionText?.text = TextUtils.concat(
                                        getString(R.string.skip_mco_parked_colon),
                                        " ",
                                        parkingText
                                    )
                                    arrivedAtStoreCompletedActionArrow?.show()
                                }
                                DRIVE_THRU, PICKUP -> {
                                    arrivedAtStoreCompletedActionText?.text =
                                        getString(R.string.skip_mco_arrived_at_store)
                                    arrivedAtStoreCompletedActionArrow?.hide()
                                }
                                else -> {}
                            }

                        }
                        else -> {}
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Shows one button for each order type the store offers. Buttons for types not in the list are
     * not touched here, so their visibility comes from the layout. A null list shows nothing here.
     */
    private fun setupAvailableOrderAheadOptions() {
        val availableOrderAheadOptions = currentCart.maybeGetStore()?.orderTypes

        availableOrderAheadOptions?.forEach { availableOption ->
            when (availableOption) {
                // Curbside and drive-thru need a vehicle, so their buttons only record the type
                // and move to the ChooseVehicle step. The request is sent later from
                // vehicleSelected.
                SkipStoreOrderType.CURBSIDE -> {
                    curbsideButtonLayout?.show()
                    curbsideButtonLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(CURBSIDE)
                        orderAheadOrderPlacedViewModel.setInstructionStep(OrderPlacedInstructionStep.ChooseVehicle)
                    }
                }
                SkipStoreOrderType.PICKUP -> {
                    carryOutButtonLayout?.show()
                    carryOutButtonLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(PICKUP)
                        // Carry-out needs no vehicle, so the request is sent right away. If the
                        // begin-order view model yields no request body, the tap records the type
                        // and sends nothing.
                        val orderAheadRequestBody = orderAheadBeginOrderViewModelSkip.orderAheadRequestBody
                        if (orderAheadRequestBody != null) {
                            orderAheadOrderPlacedViewModel.setOrderAheadRequestType(
                                currentCart.id,
                                orderAheadRequestBody
                            )
                        }
                    }
                }
                SkipStoreOrderType.DRIVE_THRU -> {
                    driveThruButtonLayout?.show()
                    driveThruButtonLayout?.setOnClickListener {
                        orderAheadBeginOrderViewModelSkip.orderAheadTypeSelected(DRIVE_THRU)
                        orderAheadOrderPlacedViewModel.setInstructionStep(OrderPlacedInstructionStep.ChooseVehicle)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Results of order-type requests share handleRequestStatus with the customer-location results.
     */
    private fun initializeSetOrderAheadRequestType() {
        orderAheadOrderPlacedViewModel.setOrderAheadRequestType
            .onEach { skipResource ->
                handleRequestStatus(skipResource)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * LOADING shows the loader. SUCCESS hides it and, when data is present, adopts the returned
     * cart as currentCart and redraws. ERROR hides it and opens the error alert with a
     * NetworkSkipError. ERROR resources are expected to carry both errorResponse and statusCode,
     * because !! throws if either is null. Any other status is ignored.
     */
    private fun handleRequestStatus(skipResource: ResourceSkip<SkipCart>) {
        when (skipResource.status) {
            ResourceStatus.SUCCESS -> {
                loader?.hide()
                skipResource.data?.let {
                    currentCart = it
                    bindCartStatus(it)
                }
            }
            ResourceStatus.ERROR -> {
                loader?.hide()
                navigateSafe(
                    R.id.showErrorAlert, bundleOf(
                        "error" to NetworkSkipError(
                            "Uh Oh",
                            skipResource.errorResponse!!,
                            skipResource.statusCode!!,
                            getString(R.string.skip_mco_okay)
                        )
                    )
                )
            }
            ResourceStatus.LOADING -> {
                loader?.show()
            }
            else -> {}
        }
    }

    /**
     * The adapter is attached once. Each emission replaces the whole vehicle list, and
     * notifyDataSetChanged redraws every row.
     */
    private fun initializeVehicleList() {
        vehicleOptionsRV?.adapter = vehicleOptionsAdapter

        orderAheadBeginOrderViewModelSkip.orderAheadVehicles
            .onEach { oaVehicles ->
                vehicleOptionsAdapter.setVehicles(oaVehicles)
                vehicleOptionsAdapter.notifyDataSetChanged()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Each emission first removes all four instruction panels and the action button, then shows
     * the ones the step needs, so exactly one step's UI is visible at a time. EnterParkingDetails
     * shows no panel and only navigates. Unlisted steps leave everything removed except the
     * instructions container.
     */
    private fun initializeInstructionStepListener() {
        orderAheadOrderPlacedViewModel.instructionStep
            .onEach { instructionStep ->
                chooseYourVehicleLayout?.remove()
                choosePickupMethodLayout?.remove()
                headToStoreLayout?.remove()
                showReceiptInstructionsLayout?.remove()
                actionButton?.remove()
                instructionsLayout?.show()

                when (instructionStep) {
                    OrderPlacedInstructionStep.ChoosePickupMethod -> {
                        choosePickupMethodLayout?.show()
                    }
                    OrderPlacedInstructionStep.ChooseVehicle -> {
                        chooseYourVehicleLayout?.show()
                    }
                    OrderPlacedInstructionStep.HeadToStore -> {
                        headToStoreLayout?.show()
                        showReceiptInstructionsLayout?.remove()
                        actionButton?.show()
                        // Only drive-thru gets the drive-thru wording. Curbside, pickup and a null
                        // type all get the store wording.
                        if (currentCart.orderAheadInfo?.orderType == DRIVE_THRU) {
                            actionButton?.text = getString(R.string.skip_mco_i_have_arrived_at_the_drive_thru)
                        } else {
                            actionButton?.text = getString(R.string.skip_mco_i_have_arrived_at_the_store)
                        }
                        // Reports the customer as at the store for currentCart at tap time. The
                        // result comes back through settingCustomerLocation and
                        // handleRequestStatus, and a successful result redraws the status.
                        actionButton?.setOnClickListener {
                            orderAheadOrderPlacedViewModel.setCustomerLocation(
                                currentCart.id,
                                CustomerLocationStatusSkip.at_store
                            )
                        }
                        // Tapping the panel emits HeadToStore again, which reruns this branch and
                        // re-wires the button.
                        headToStoreLayout?.setOnClickListener {
                            orderAheadOrderPlacedViewModel.setInstructionStep(OrderPlacedInstructionStep.HeadToStore)
                        }
                    }
                    OrderPlacedInstructionStep.EnterParkingDetails -> {
                        navigateSafe(
                            OrderAheadOrderPlacedStatusBottomSheetDirections.showCollectParkingDetailScreen(
                                currentCart
                            )
                        )
                    }
                    // The title depends on the order type. An unlisted type keeps the previous
                    // title, while the subtitle and the "show receipt" button are always set.
                    OrderPlacedInstructionStep.ShowReceiptToEmployee -> {
                        showReceiptInstructionsLayout?.show()
                        headToStoreLayout?.remove()
                        showReceiptSubtitleText?.text =
                            getString(R.string.skip_mco_show_your_receipt_to_employee)
                        when (currentCart.orderAheadInfo?.orderType) {
                            CURBSIDE -> {
                                showReceiptTitleText?.text =
                                    getString(R.string.skip_mco_curbside_show_receipt_title_text)
                            }
                            PICKUP -> {
                                showReceiptTitleText?.text =
                                    getString(R.string.skip_mco_carry_out_show_receipt_title)
                            }
                            DRIVE_THRU -> {
                                showReceiptTitleText?.text =
                                    getString(R.string.skip_mco_drive_up_to_the_window)
                            }
                            else -> {}
                        }
                        actionButton?.show()
                        actionButton?.text = getString(R.string.skip_mco_show_receipt)
                        actionButton?.setOnClickListener { showReceiptDetails() }
                    }
                    else -> {}
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * The receipt button opens the same receipt screen as the action button in the
     * ShowReceiptToEmployee step.
     */
    private fun initializeReceiptButton() {
        receiptButtonLayout?.setOnClickListener {
            showReceiptDetails()
        }
    }

    /**
     * Passes currentCart, so the receipt shows the latest copy held by this sheet.
     */
    private fun showReceiptDetails() {
        navigateSafe(OrderAheadOrderPlacedStatusBottomSheetDirections.showReceiptDetailsScreen(currentCart))
    }

    /**
     * Customer-location updates reuse handleRequestStatus, so they get the same loader, rebind and
     * error handling as order-type changes.
     */
    private fun initializeSettingCustomerLocationListener() {
        orderAheadOrderPlacedViewModel.settingCustomerLocation
            .onEach { skipResource ->
                handleRequestStatus(skipResource)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Each emission is searched for the cart with the id this sheet was opened for. If the data is
     * null or the cart is not in the list, nothing changes and the last drawn state stays on
     * screen.
     */
    private fun initializeCartListener() {
        activeOrderAheadOrderViewModel.incompleteOACarts
            .onEach { skipResource ->
                // make sure the current cart passed is updated and not the hardcoded one passed via nav args
                val updatedCart = skipResource
                    .data
                    ?.firstOrNull { it.id == args.cart.id }
                if (updatedCart != null) {
                    currentCart = updatedCart
                    bindCartStatus(updatedCart)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * The rating is stored before navigating so the feedback success handler knows which button to
     * keep. The ratings are great 4, good 3, bad 2 and terrible 1, and the same number is passed
     * to the feedback screen along with currentCart.
     */
    private fun initializeCSATButtons() {
        greatButton?.setOnClickListener {
            selectedRating = 4
            navigateSafe(OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(4, currentCart))
        }
        goodButton?.setOnClickListener {
            selectedRating = 3
            navigateSafe(OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(3, currentCart))
        }
        badButton?.setOnClickListener {
            selectedRating = 2
            navigateSafe(OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(2, currentCart))
        }
        terribleButton?.setOnClickListener {
            selectedRating = 1
            navigateSafe(OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(1, currentCart))
        }
    }

    /**
     * Only SUCCESS reacts. It keeps the selected rating's button visible, removes the other three
     * and sets the matching caption. All other statuses do nothing.
     */
    private fun initializeSubmittingFeedbackListener() {
        feedbackViewModel.submittingFeedback
            .onEach { skipResource ->
                when (skipResource.status) {
                    ResourceStatus.SUCCESS -> {
                        when (selectedRating) {
                            4 -> {
                                greatButton?.show()
                                goodButton?.remove()
                                badButton?.remove()
                                terribleButton?.remove()
                                howWasItText?.text = getString(R.string.skip_mco_it_was_great)
                            }
                            3 -> {
                                greatButton?.remove()
                                goodButton?.show()
                                badButton?.remove()
                                terribleButton?.remove()
                                howWasItText?.text = getString(R.string.skip_mco_it_was_good)
                            }
                            2 -> {
                                greatButton?.remove()
                                goodButton?.remove()
                                badButton?.show()
                                terribleButton?.remove()
                                howWasItText?.text = getString(R.string.skip_mco_it_was_bad)
                            }
                            1 -> {
                                greatButton?.remove()
                                goodButton?.remove()
                                badButton?.remove()
                                terribleButton?.show()
                                howWasItText?.text = getString(R.string.skip_mco_it_was_terrible)
                            }
                        }
                        // All four buttons lose both clickable and enabled after a successful
                        // submission, so no further rating can be started from this sheet.
                        greatButton?.isClickable = false
                        greatButton?.isEnabled = false
                        goodButton?.isClickable = false
                        goodButton?.isEnabled = false
                        badButton?.isClickable = false
                        badButton?.isEnabled = false
                        terribleButton?.isClickable = false
                        terribleButton?.isEnabled = false
                    }
                    else -> {

                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Sets up a confetti stream across the top of the screen. It runs on every view creation,
     * whatever the order status.
     */
    private fun initializeConfetti() {
        // The screen width comes from the display metrics. The deprecated defaultDisplay call is
        // suppressed, and if there is no activity the metrics stay at their defaults.
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val width = displayMetrics.widthPixels.toFloat()

        val colors = defaultConfettiColors()
        val drawable = context?.let {
            ContextCompat.getDrawable(it, R.drawable.confetti_skip)
        }.run { this } ?: return // make sure drawable can be used
        val squareSizes = mutableListOf<Size>()
        // 0..5 is inclusive, so six Size entries are built, each with its own Random draws.
        for (i in 0..5) {
            // nextInt(6) yields 0 to 5 and nextInt(4) yields 0 to 4 minus one, so size falls in 10
            // to 15 and height in 5 to 8. For example, draws of 3 and 2 give Size(13, 7f).
            val size = Random().nextInt(6) + 10
            val height = Random().nextInt(4) + 5
            squareSizes.add(
                Size(
                    size,
                    height.toFloat()
                )
            )
        }
        konfettiView?.let {
            it.build()
                ?.addColors(colors.toList())
                ?.setDirection(0.0, 359.0)
                ?.setSpeed(4f, 7f)
                ?.setFadeOutEnabled(true)
                ?.setTimeToLive(2500L)
                ?.addShapes(Shape.DrawableShape(drawable))
                ?.addSizes(*squareSizes.toTypedArray())
                ?.setPosition(-50f, width + 50f, -50f, -50f)
                ?.streamFor(300, StreamEmitter.INDEFINITE)
        }
    }

    /**
     * Returns an empty array when the fragment has no context. Otherwise it returns the five
     * confetti colours, and requireContext is only reached after the null check.
     */
    private fun defaultConfettiColors(): IntArray {
        if (context == null) return intArrayOf()
        return intArrayOf(
            requireContext().getColorCompat(R.color.skip_mco_confetti_1),
            requireContext().getColorCompat(R.color.skip_mco_confetti_2),
            requireContext().getColorCompat(R.color.skip_mco_confetti_3),
            requireContext().getColorCompat(R.color.skip_mco_confetti_4),
            requireContext().getColorCompat(R.color.skip_mco_confetti_5),
        )
    }

    /**
     * Called by the adapter for its "add new vehicle" entry. It only navigates, and the list
     * refreshes through the orderAheadVehicles flow.
     */
    override fun addNewVehicleSelected() {
        navigateSafe(OrderAheadOrderPlacedStatusBottomSheetDirections.showAddNewVehicleScreen())
    }

    /**
     * Records the vehicle first and reads the request body only afterwards. If no body is
     * available, the selection is stored and no request is sent.
     */
    override fun vehicleSelected(vehicle: OrderAheadVehicle) {
        orderAheadBeginOrderViewModelSkip.selectedVehicle(vehicle)

        orderAheadBeginOrderViewModelSkip.orderAheadRequestBody?.let { requestBody ->
            orderAheadOrderPlacedViewModel
                .setOrderAheadRequestType(
                    currentCart.id,
                    requestBody
                )
        }
    }

    /**
     * With nearby stores off, dismissing this sheet leaves the SDK by calling exitSkip(true).
     * Otherwise dismissal only closes the sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!SkipSDKSettings.showNearbyStores) {
            SkipUISDK.exitSkip(true)
        }
    }

    /**
     * Reinstalls the key listener on every resume, when the dialog exists.
     */
    override fun onResume() {
        super.onResume()
        initializeSystemBackButtonBehavior()
    }

    /**
     * Only the BACK key's ACTION_UP is consumed, which keeps the dialog's own back handling from
     * cancelling it. The press is then routed through downArrowBackButton, so the system key and
     * the on-screen arrow behave the same. All other keys, including BACK's ACTION_DOWN, pass
     * through.
     */
    private fun initializeSystemBackButtonBehavior() {
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // custom action for back button
                downArrowBackButton?.performClick()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }
}
