/*
 * Shows the order-complete screen as a full-screen bottom sheet for the cart passed in navigation
 * args, with a store message, the checkout time, a receipt link, four satisfaction buttons and
 * optional confetti. onViewCreated binds the views, starts collecting shopping-trip data for
 * confetti settings, asks the receipts view model for the cart's store and retailer, and then
 * wires each section. Confetti is two-step: Glide loads the configured image as a bitmap, and only
 * when it is ready is a Konfetti stream built around it. A rating tap stores the value in
 * selectedRating and navigates to the feedback screen; when feedback submission later reports
 * SUCCESS, that stored value decides which button stays visible. Dismissing the sheet exits the
 * SDK unless nearby stores are enabled.
 */
package com.evvalor.skipsdk_ui.shopping.checkedOut

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.helpers.FullScreenBottomSheetDialogFragment
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.receipts.ReceiptsViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.feedback.FeedbackViewModel

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import model.SkipConfetti

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.emitters.StreamEmitter
import nl.dionsegijn.konfetti.models.Shape

import java.util.Random

internal class OrderCompleteBottomSheet() : FullScreenBottomSheetDialogFragment() {
    /**
     * The cart from the navigation args supplies the store id, the formatted checkout time, and
     * the cart passed on to the receipt and feedback screens.
     */
    private val args by navArgs<OrderCompleteBottomSheetArgs>()

    /**
     * Both view models are scoped to the host activity, so other fragments in the same activity
     * share these instances and their flows.
     */
    private val feedbackViewModel: FeedbackViewModel by activityViewModels()
    private val receiptsViewModel: ReceiptsViewModel by activityViewModels()

    private var receiptButtonLayout: ConstraintLayout? = null
    private var orderCompleteDateTime: TextView? = null
    private var greatButton: TextView? = null
    private var goodButton: TextView? = null
    private var badButton: TextView? = null
    private var terribleButton: TextView? = null
    private var storeCheckoutMessage: TextView? = null
    private var konfettiView: KonfettiView? = null
    private var howWasItText: TextView? = null
    private var downArrowBackButton: ImageView? = null
    /**
     * Rating picked here: 4 great, 3 good, 2 bad, 1 terrible; 0 means nothing tapped yet.
     */
    private var selectedRating = 0

    /**
     * Set by the shopping-trip collector and read by the image load and by initializeConfetti.
     */
    private lateinit var confetti: SkipConfetti

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_order_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        receiptButtonLayout = view.findViewById(R.id.receiptButtonLayout)
        greatButton = view.findViewById(R.id.greatButton)
        goodButton = view.findViewById(R.id.goodButton)
        badButton = view.findViewById(R.id.badButton)
        terribleButton = view.findViewById(R.id.terribleButton)
        konfettiView = view.findViewById(R.id.konfettiView)
        orderCompleteDateTime = view.findViewById(R.id.orderCompleteDateTime)
        storeCheckoutMessage = view.findViewById(R.id.storeCheckoutMessage)
        howWasItText = view.findViewById(R.id.howWasItText)
        downArrowBackButton = view.findViewById(R.id.downArrowBackButton)

        // Runs again on every trip emission, so confetti is reassigned and, while it is shown, a new
        // image load starts each time. A null trip or null confetti falls back to a placeholder
        // whose showConfetti is false.
        SkipSDK.shoppingTripData.onEach { shoppingTrip ->
            confetti = shoppingTrip?.confetti ?: SkipConfetti(
                text = "",
                fontColor = "",
                colors = listOf(),
                showConfetti = false,
                textColor = "",
                url = ""
            )
            // confetti is assigned just above, so the lateinit property is set before the load
            // reads its url. Confetti the trip turns off is not loaded at all.
            if (confetti.showConfetti) loadConfettiImageAsDrawable()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Requests the store and retailer for this cart; the result is consumed by the
        // storeAndRetailer collector started in initializeStoreAndRetailerInfo.
        receiptsViewModel.getStoreAndRetailerForCart(args.cart.storeId)

        initializeCSATButtons()
        initializeCartDetails()
        initializeReceiptButton()
        initializeStoreAndRetailerInfo()
        initializeSubmittingFeedbackListener()
        initializeBackButton()
    }

    private fun initializeBackButton() {
        downArrowBackButton?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun initializeStoreAndRetailerInfo() {
        receiptsViewModel.storeAndRetailer.onEach { result ->
            result.data?.let {
                // A pipe in the server message becomes a line break, so "Thanks|See you" shows on
                // two lines; a null message falls back to the default thank-you string. Emissions
                // without data leave the text unchanged.
                storeCheckoutMessage?.text = it.store.checkoutMessage?.replace("|", "\n") ?:
                        getString(R.string.skip_mco_thank_you_for_shopping_contact_free_safe_simple_convenient)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeReceiptButton() {
        receiptButtonLayout?.setOnClickListener {
            navigateSafe(OrderCompleteBottomSheetDirections.showReceiptDetailsScreen(args.cart))
        }
    }

    private fun initializeCartDetails() {
        // Shows the cart's preformatted tender time as-is; no formatting is done here.
        orderCompleteDateTime?.text = args.cart.tenderedTimestampFormattedString
    }

    /**
     * Each button records its rating before navigating, because the later SUCCESS handler only
     * knows which button was tapped through selectedRating.
     */
    private fun initializeCSATButtons() {
        greatButton?.setOnClickListener {
            selectedRating = 4
            navigateSafe(
                OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(
                    rating = 4,
                    cart = args.cart
                )
            )
        }
        goodButton?.setOnClickListener {
            selectedRating = 3
            navigateSafe(
                OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(
                    rating = 3,
                    cart = args.cart
                )
            )
        }
        badButton?.setOnClickListener {
            selectedRating = 2
            navigateSafe(
                OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(
                    rating = 2,
                    cart = args.cart
                )
            )
        }
        terribleButton?.setOnClickListener {
            selectedRating = 1
            navigateSafe(
                OrderCompleteBottomSheetDirections.showFeedbackSelectedFragment(
                    rating = 1,
                    cart = args.cart
                )
            )
        }
    }

    private fun loadConfettiImageAsDrawable() {
        // Glide.with(this) ties the request to this fragment's lifecycle; the image is decoded as
        // a Bitmap because initializeConfetti wraps it in a BitmapDrawable shape.
        Glide.with(this)
            .asBitmap()
            .load(confetti.url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    initializeConfetti(resource)
                }

                // The bitmap has already been handed to Konfetti when ready, so nothing here is
                // released or swapped on clear.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

            })
    }

    private fun startConfetti() {
        if (args.cart.storeId < 0) return

        confetti.darkTheme
    }

    private fun initializeConfetti(confettiImage: Bitmap) {
        // An empty server color list falls back to the five theme colors in defaultConfettiColors.
        val colors = if (confetti.colors.isEmpty()) {
            defaultConfettiColors()
        } else {
            // Color.parseColor throws on any entry it cannot parse (an empty one included), so
            // one bad server color skips the whole burst.
            try { confetti.colors.map { color -> Color.parseColor(color) }.toIntArray() } catch (e: RuntimeException) { return }
        }

        // The range 0..sizeCount is inclusive, so six sizes are made, not five.
        val sizeCount = 5
        val sizes = mutableListOf<nl.dionsegijn.konfetti.models.Size>()
        for (i in 0..sizeCount) {
            val random = Random()
            // Height is 10 to 15 and width 5 to 8, since nextInt(6) gives 0..5 and nextInt(4)
            // gives 0..3.
            val height = random.nextInt(6) + 10
            val width = random.nextInt(4) + 5
            sizes.add(
                nl.dionsegijn.konfetti.models.Size(
                    height,
                    width.toFloat()
                )
            )
        }

        val displayMetrics = DisplayMetrics()
        // With no activity attached the metrics stay zero, so widthPixels is 0 and the emitter
        // spans only -50 to 50.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        konfettiView?.build()
            ?.addColors(colors.toList())
            ?.setDirection(0.0, 359.0)
            ?.setSpeed(4f, 7f)
            ?.setFadeOutEnabled(true)
            ?.setTimeToLive(2500L)
            ?.addShapes(Shape.DrawableShape(BitmapDrawable(context?.resources, confettiImage)))
            ?.addSizes(*sizes.toTypedArray())
            ?.setPosition(
                -50f,
                width
                    .toFloat() + 50f, -50f, -50f
            )
            ?.streamFor(300, StreamEmitter.INDEFINITE)
    }

    private fun defaultConfettiColors(): IntArray {
        // Without an attached context no theme colors can be resolved, so an empty array is
        // returned and the burst gets no colors from here.
        return if (context == null) intArrayOf()
        else intArrayOf(
            requireContext().getColorCompat(R.color.skip_mco_confetti_1),
            requireContext().getColorCompat(R.color.skip_mco_confetti_2),
            requireContext().getColorCompat(R.color.skip_mco_confetti_3),
            requireContext().getColorCompat(R.color.skip_mco_confetti_4),
            requireContext().getColorCompat(R.color.skip_mco_confetti_5)
        )
    }

    private fun initializeSubmittingFeedbackListener() {
        feedbackViewModel.submittingFeedback.onEach { result ->
            when (result.status) {
                ResourceStatus.SUCCESS -> {
                    // Only the button matching the stored rating stays shown and the prompt text
                    // changes to match; if selectedRating is still 0, no branch runs and all four
                    // buttons stay visible.
                    when (selectedRating) {
                        4 -> {
                            greatButton?.let { show(it) }
                            goodButton?.let { remove(it) }
                            badButton?.let { remove(it) }
                            terribleButton?.let { remove(it) }
                            howWasItText?.text = getString(R.string.skip_mco_it_was_great)
                        }
                        3 -> {
                            greatButton?.let { remove(it) }
                            goodButton?.let { show(it) }
                            badButton?.let { remove(it) }
                            terribleButton?.let { remove(it) }
                            howWasItText?.text = getString(R.string.skip_mco_it_was_good)
                        }
                        2 -> {
                            greatButton?.let { remove(it) }
                            goodButton?.let { remove(it) }
                            badButton?.let { show(it) }
                            terribleButton?.let { remove(it) }
                            howWasItText?.text = getString(R.string.skip_mco_it_was_bad)
                        }
                        1 -> {
                            greatButton?.let { remove(it) }
                            goodButton?.let { remove(it) }
                            badButton?.let { remove(it) }
                            terribleButton?.let { show(it) }
                            howWasItText?.text = getString(R.string.skip_mco_it_was_terrible)
                        }
                    }

                    // After any SUCCESS all four buttons are disabled, so a rating cannot be
                    // changed on this screen once feedback is accepted.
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
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Closing the sheet leaves the SDK only when the nearby-stores setting is off; otherwise
        // the SDK stays open.
        if (!SkipSDKSettings.showNearbyStores) {
            SkipUISDK.exitSkip(true)
        }
    }
}
