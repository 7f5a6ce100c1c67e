/*
 * Shows a full-screen bottom sheet for entering item weights on a numeric keypad. Each key sends
 * one character to WeighQueueViewModel, and the sheet reacts to the view model's flows: weight and
 * price text, the current product, and a dismiss signal. The product list from navigation args is
 * copied into the view model before any listener is set up, because the progress strip and the
 * current-product handler both read it. The progress strip has one tappable segment per item, kept
 * in the same order as that list.
 */
package com.evvalor.skipsdk_ui.shopping.weighQueue

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.FullScreenBottomSheetDialogFragment
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.weighQueue.WeighQueueViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class WeighQueueBottomSheet : FullScreenBottomSheetDialogFragment() {

    /**
     * Views are nullable and set in onViewCreated, so every later call goes through ?. and does
     * nothing if a layout id is absent.
     */
    private var zeroButton: Button? = null
    private var oneButton: Button? = null
    private var twoButton: Button? = null
    private var threeButton: Button? = null
    private var fourButton: Button? = null
    private var fiveButton: Button? = null
    private var sixButton: Button? = null
    private var sevenButton: Button? = null
    private var eightButton: Button? = null
    private var nineButton: Button? = null
    private var decimalButton: Button? = null
    private var deleteButton: AppCompatImageButton? = null

    private var weightText: TextView? = null
    private var weightedPriceText: TextView? = null
    private var itemDescriptionText: TextView? = null
    private var pricePerPoundText: TextView? = null
    private var progressLayout: LinearLayout? = null

    private var confirmButton: Button? = null

    private val weighQueueViewModel: WeighQueueViewModel by viewModels()
    private val args: WeighQueueBottomSheetArgs by navArgs()
    /**
     * Progress segments in the same order as itemsNeedingWeighed, so a position here equals a
     * position in that list.
     */
    private val views = arrayListOf<View>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.bottom_sheet_weigh_queue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize
        zeroButton = view.findViewById(R.id.zeroButton)
        oneButton = view.findViewById(R.id.oneButton)
        twoButton = view.findViewById(R.id.twoButton)
        threeButton = view.findViewById(R.id.threeButton)
        fourButton = view.findViewById(R.id.fourButton)
        fiveButton = view.findViewById(R.id.fiveButton)
        sixButton = view.findViewById(R.id.sixButton)
        sevenButton = view.findViewById(R.id.sevenButton)
        eightButton = view.findViewById(R.id.eightButton)
        nineButton = view.findViewById(R.id.nineButton)
        decimalButton = view.findViewById(R.id.decimalButton)

        deleteButton = view.findViewById(R.id.deleteButton)

        weightText = view.findViewById(R.id.weightText)
        weightedPriceText = view.findViewById(R.id.weightedPriceText)
        itemDescriptionText = view.findViewById(R.id.itemDescriptionText)
        confirmButton = view.findViewById(R.id.confirmButton)
        pricePerPoundText = view.findViewById(R.id.pricePerPoundText)
        progressLayout = view.findViewById(R.id.progressLayoutContainer)

        // A new list is assigned on each view creation, replacing whatever the view model held,
        // before initializeProgressLayout and the current-product collector read it.
        weighQueueViewModel.itemsNeedingWeighed = args.products.toMutableList()

        initializeProgressLayout()
        initializeButtons()
        initializeWeightFromInputListener()
        initializeCurrentProductListener()
        initializeConfirmButton()
        initializeDismissWeighQueueListener()
    }

    private fun initializeButtons() {

        // Set listeners
        zeroButton?.setOnClickListener {
            // Each key sends a single character; building and checking the number string is left
            // to the view model.
            weighQueueViewModel.inputText("0")
        }

        oneButton?.setOnClickListener {
            weighQueueViewModel.inputText("1")
        }

        twoButton?.setOnClickListener {
            weighQueueViewModel.inputText("2")
        }

        threeButton?.setOnClickListener {
            weighQueueViewModel.inputText("3")
        }

        fourButton?.setOnClickListener {
            weighQueueViewModel.inputText("4")
        }

        fiveButton?.setOnClickListener {
            weighQueueViewModel.inputText("5")
        }

        sixButton?.setOnClickListener {
            weighQueueViewModel.inputText("6")
        }

        sevenButton?.setOnClickListener {
            weighQueueViewModel.inputText("7")
        }

        eightButton?.setOnClickListener {
            weighQueueViewModel.inputText("8")
        }

        nineButton?.setOnClickListener {
            weighQueueViewModel.inputText("9")
        }

        decimalButton?.setOnClickListener {
            weighQueueViewModel.inputText(".")
        }

        deleteButton?.setOnClickListener {
            weighQueueViewModel.deleteButtonClicked()
        }

    }

    private fun initializeWeightFromInputListener() {
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed;
        // if context is null the text is left unchanged.
        weighQueueViewModel.weightFromInput.onEach {
            weightText?.text = context?.getString(R.string.skip_mco_weight_lbs, it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        weighQueueViewModel.weightedPrice.onEach {
            weightedPriceText?.text = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeCurrentProductListener() {
        weighQueueViewModel.currentProduct.onEach {product ->
            product?.let {
                itemDescriptionText?.text = it.description
                pricePerPoundText?.text = context?.getString(R.string.skip_mco_price_per_pound, makeValidCurrency(it.price))

                // Initialize progress layout
                initializeProgressLayout()

                // Update current index of progress layout
                val currentIndex = weighQueueViewModel.itemsNeedingWeighed.indexOfFirst { it.upc == product.upc }
                // The strip is rebuilt first, which resets colours by quantity, and then this
                // highlight overrides them. indexOfFirst matches by upc, so duplicate upcs
                // highlight the first match, and a missing upc gives -1, which highlights nothing.
                updateCurrentIndexProgressLayout(currentIndex)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Only the segment at currentIndex gets the on-primary colour and all others get the
     * unselected colour. For 3 items and currentIndex 1, segments 0 and 2 are unselected. With a
     * single item, views is empty and nothing changes.
     */
    private fun updateCurrentIndexProgressLayout(currentIndex: Int) {
        views.forEachIndexed { index, view ->
            context?.let {
                if(index == currentIndex) view.setBackgroundColor(it.getColorCompat(R.color.skip_mco_color_on_primary))
                else view.setBackgroundColor(it.getColorCompat(R.color.skip_mco_unselected_on_primary))
            }
        }
    }

    private fun initializeProgressLayout() {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Clearing both the list and the layout lets this run on every product change without
        // piling up duplicate segments.
        views.clear()
        progressLayout?.removeAllViews()

        // Return early if only one item needs weighing
        if(weighQueueViewModel.itemsNeedingWeighed.size == 1) {
            // An empty list does not return here, but the loop below then adds nothing.
            return
        }

        weighQueueViewModel.itemsNeedingWeighed.forEachIndexed { index, skipCartItem ->

            val view = View(context)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Every segment has weight 1, so they share the layout's space equally.
            params.weight = 1f

            if(index > 0) {
                // The margin is in pixels and is skipped for the first segment, so gaps appear
                // only between segments.
                params.marginStart = 19
            }

            context?.let {
                // This colour shows whether an item already has a quantity. For quantities [0,
                // 2.5], the first segment is unselected and the second is on-primary.
                if(skipCartItem.quantity.toDouble() == 0.0) {
                    view.setBackgroundColor(it.getColorCompat(R.color.skip_mco_unselected_on_primary))
                }
                else view.setBackgroundColor(it.getColorCompat(R.color.skip_mco_color_on_primary))
            }

            view.layoutParams = params

            view.setOnClickListener {
                // The index captured here is the segment's position in itemsNeedingWeighed,
                // because segments are added in list order.
                weighQueueViewModel.setCurrentIndex(index)
            }

            progressLayout?.addView(view)
            views.add(view)
        }

    }

    private fun initializeConfirmButton() {
        confirmButton?.setOnClickListener {
            // The edit flag from the navigation args is passed through. Any visible result arrives
            // only through the flows observed above, such as dismissWeighQueue.
            weighQueueViewModel.setItemWeight(args.edit)
        }
    }

    private fun initializeDismissWeighQueueListener() {
        weighQueueViewModel.dismissWeighQueue.onEach { shouldDismiss ->
            if(shouldDismiss) {
                dismiss()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
