/*
 * Shows one cart product in a bottom sheet where the shopper changes its quantity or weight, adds
 * notes, picks a variety or replacement preference, and confirms or removes it. onViewCreated
 * binds every view, passes the navigation arguments to the activity-scoped ProductCardViewModel,
 * and then runs the initialize steps, which choose a layout by item type and attach listeners.
 * Price and quantity text follow the view model's total and quantity flows. The productAdd flow
 * shows and hides the loader and closes the sheet on success. Other sheets are opened through
 * navigateSafe, and dismissing the sheet resets the shopping view model's current item and
 * re-enables the scanner.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.common.ShakeAnimation
import com.evvalor.skipsdk_ui.helpers.ExpandedBottomSheetDialogFragmentWithoutPeek
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.getCustomTextSpannableStringBuilder
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.helpers.updatePadding
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.isOrderAheadCart
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.maybeGetPriceCheckRequest
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.requiresNotes
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ProductCardViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import model.SkipCartItemType
import model.SkipReplacementPreference

class ProductCardBottomSheet : ExpandedBottomSheetDialogFragmentWithoutPeek() {

    /**
     * Holds the product, the edit flag and the optional modifierProducts list that every
     * initialize step reads.
     */
    private val args by navArgs<ProductCardBottomSheetArgs>()

    /**
     * Both view models are scoped to the activity, so state set here, such as the current product,
     * lasts after the sheet closes; onDismiss clears it for that reason.
     */
    private val productCardViewModel: ProductCardViewModel by activityViewModels()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    /**
     * Each view reference is nullable and assigned in onViewCreated. Every use goes through ?., so
     * if an id is missing from the layout, that part of the card is left as it is and nothing
     * throws.
     */
    private var itemDescription: TextView? = null
    private var itemPrice: TextView? = null
    private var priceReviewRequestedText: TextView? = null
    private var confirmButton: TextView? = null
    private var productModifierText: TextView? = null

    private var individualItemPrice: TextView? = null
    private var perPoundText: TextView? = null
    private var quantityText: TextView? = null
    private var quantityLeftButton: ImageButton? = null
    private var quantityRightButton: ImageButton? = null
    private var modifierDropDownArrow: ImageView? = null

    private var quantityLayout: ConstraintLayout? = null
    private var removeProductLayout: ConstraintLayout? = null
    private var idRequiredLayout: ConstraintLayout? = null
    private var outOfStockPreferenceLayout: ConstraintLayout? = null

    private var cancelDeletionButton: Button? = null

    private var quantityMiddleSpace: Space? = null
    private var loader: LoaderSkip? = null

    private var reweighItemLayout: ConstraintLayout? = null
    private var cancelReweighButton: Button? = null
    private var reweighButton: Button? = null

    private var reweighItemText: TextView? = null

    private var removeButton: Button? = null

    private var productNotesLayout: ConstraintLayout? = null
    private var notesText: EditText? = null
    private var removeButtonNotes: Button? = null
    private var ifUnavailableChoice: TextView? = null

    private var productModifierLayout: ConstraintLayout? = null

    private var additionalOptionsButton: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_product_card_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        productModifierLayout = view.findViewById(R.id.productModifierLayout)
        additionalOptionsButton = view.findViewById(R.id.tripleDots)
        perPoundText = view.findViewById(R.id.perPoundText)
        quantityLayout = view.findViewById(R.id.quantityLayout)
        quantityLeftButton = view.findViewById(R.id.quantityLeftButton)
        quantityRightButton = view.findViewById(R.id.quantityRightButton)
        individualItemPrice = view.findViewById(R.id.individualItemPrice)
        itemDescription = view.findViewById(R.id.itemDescriptionText)
        itemPrice = view.findViewById(R.id.itemPriceText)
        confirmButton = view.findViewById(R.id.confirmButton)
        quantityText = view.findViewById(R.id.quantityText)
        idRequiredLayout = view.findViewById(R.id.idRequiredLayout)
        removeProductLayout = view.findViewById(R.id.removeProductLayout)
        cancelDeletionButton = view.findViewById(R.id.cancelDeletionButton)
        quantityMiddleSpace = view.findViewById(R.id.quantityMiddleSpace)
        outOfStockPreferenceLayout = view.findViewById(R.id.outOfStockPreferenceLayout)
        reweighItemLayout = view.findViewById(R.id.reweighItemLayout)
        cancelReweighButton = view.findViewById(R.id.cancelReweighButton)
        reweighButton = view.findViewById(R.id.reweighButton)
        reweighItemText = view.findViewById(R.id.reweighItemText)
        priceReviewRequestedText = view.findViewById(R.id.priceReviewRequestedText)
        loader = view.findViewById(R.id.loader)
        removeButton = view.findViewById(R.id.removeButton)
        productNotesLayout = view.findViewById(R.id.productNotesLayout)
        removeButtonNotes = view.findViewById(R.id.removeButtonNotes)
        notesText = view.findViewById(R.id.notesText)
        ifUnavailableChoice = view.findViewById(R.id.ifUnavailableChoice)
        productModifierText = view.findViewById(R.id.productModifierText)
        modifierDropDownArrow = view.findViewById(R.id.dropDownArrow)

        // The current product is set before the steps that collect this view model's flows. Order
        // also matters below: initializeProductInfo sets a confirm listener that
        // initializeProductTypeLayout replaces for notes items, and initializeCancelDeleteButton
        // runs after the weighted setup so it can skip overriding it.
        productCardViewModel.setCurrentProduct(args.product, args.edit)
        initializePriceReviewText()
        initializeProductAddOrUpdateListener()
        initializeProductInfo()
        initializeProductTypeLayout()
        initializeProductListeners()
        initializeProductModifiersLayout()
        initializeIdRequiredLayout()
        initializeAdditionalOptionsButton()
        initializeCancelDeleteButton()
        initializeOutOfStockLayout()
        initializeRemoveProductButtons()
    }

    /**
     * A non-null price check request for this product in the current cart turns the price blue and
     * shows the review text. Otherwise the normal colour is restored and the text is hidden.
     */
    private fun initializePriceReviewText() {
        maybeGetPriceCheckRequest(args.product, SkipSDK.getCurrentCart())?.let {
            context?.let { itemPrice?.setTextColor(it.getColorCompat(R.color.skip_mco_clickable_blue)) }
            priceReviewRequestedText?.show()
        } ?: kotlin.run {
            context?.let { itemPrice?.setTextColor(it.getColorCompat(R.color.skip_mco_color_on_primary)) }
            priceReviewRequestedText?.hide()
        }

    }

    private fun initializeProductAddOrUpdateListener() {
        // Collection is tied to viewLifecycleOwner.lifecycleScope, so it stops when the view is
        // destroyed. On ERROR only the loader is hidden and the sheet stays open, so the shopper
        // can try again.
        productCardViewModel.productAdd.onEach { result ->
            when (result.status) {
                ResourceStatus.SUCCESS -> {
                    // Close this sheet only if it is still the current destination
                    view?.post {
                        // The destination is read from the base activity's nav controller. If the
                        // activity or controller is unavailable, the id is null, the comparison
                        // fails and nothing is popped.
                        val currentDestinationId =
                            SkipUISDK.getSkipSDKBaseActivity()?.getNavController()?.currentDestination?.id
                        if (currentDestinationId == R.id.productcardbottomsheet) {
                            findNavController().popBackStack()
                        }
                    }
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

    private fun initializeOutOfStockLayout() {
        // Only order-ahead carts show the out-of-stock choice. A product with no note or no stored
        // preference shows remove_item.
        if (SkipSDK.getCurrentCart().isOrderAheadCart()) {
            outOfStockPreferenceLayout?.show()
            initializeReplacementPreferenceText(args.product.note?.replacementPreference ?: SkipReplacementPreference.remove_item)
        } else {
            outOfStockPreferenceLayout?.remove()
        }

        // Before opening the preference sheet, this registers an observer on the current back
        // stack entry's "replacement_preference" key, so a value stored there later updates the
        // choice text while this view is alive.
        outOfStockPreferenceLayout?.setOnClickListener {
            findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<SkipReplacementPreference>("replacement_preference")?.observe(viewLifecycleOwner, Observer { preference -> initializeReplacementPreferenceText(preference) })
            navigateSafe(ProductCardBottomSheetDirections.showOutOfStockPreferenceBottomSheet())
        }
    }

    /**
     * Only cancel_cart and remove_item change the text; any other preference leaves the previous
     * text in place.
     */
    internal fun initializeReplacementPreferenceText(preference: SkipReplacementPreference) {
        when (preference) {
            SkipReplacementPreference.cancel_cart -> ifUnavailableChoice?.text = getString(R.string.skip_mco_cancel_entire_order)
            SkipReplacementPreference.remove_item -> ifUnavailableChoice?.text = getString(R.string.skip_mco_remove_from_order)
            else -> {}
        }
    }

    private fun initializeProductModifiersLayout() {
        // The variety row appears when alternatives are passed or the product has a positive
        // modifier. For example, with modifierProducts null and modifier 2, the row shows, but its
        // arrow is removed and tapping does nothing.
        if (args.modifierProducts?.isNotEmpty() == true || args.product.modifier > 0) {
            initializeProductModifierLayout()
        }
    }

    private fun initializeIdRequiredLayout() {
        // A positive minimum buyer age shows the ID notice; an age of 0 or less removes it.
        if (args.product.minimumBuyerAge > 0) {
            idRequiredLayout?.show()
        } else {
            idRequiredLayout?.remove()
        }
    }

    private fun initializeCancelDeleteButton() {
        // A weighted item keeps the cancel listener from setupWeightedItemProductCard, which only
        // hides the prompt and leaves the weight as it is.
        if (args.product.type == SkipCartItemType.WEIGHTED) return
        // For unit items, cancelling the removal prompt undoes the step that reached zero with a
        // single increment, 0 to 1. The quantity listener then sees a non-zero value and removes
        // the prompt as well; the explicit remove here hides it right away.
        cancelDeletionButton?.setOnClickListener {
            productCardViewModel.incrementQuantity()
            removeProductLayout?.remove()
        }
    }

    private fun initializeRemoveProductButtons(){
        // Tapping removes the item through the view model.
        removeButton?.setOnClickListener {
            productCardViewModel.removeItem()
        }
    }

    private fun initializeProductListeners() {
        // Each emitted total replaces the text, including the initial formatted price set in
        // initializeProductInfo.
        productCardViewModel.total.onEach {
            itemPrice?.text = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeUnitProductQuantityListener() {
        productCardViewModel.quantity.onEach {
            quantityText?.text = it
            if (it.toDouble() == 0.0) {
                removeProductLayout?.show()
            } else {
                removeProductLayout?.remove()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Every emission sets the weight text and then picks one of three button setups again. The
     * branch depends on args.edit and the original product quantity, not on the emitted value, so
     * the same branch runs for the whole life of the sheet.
     */
    private fun initializeWeightedProductQuantityListener() {
        productCardViewModel.quantity.onEach {
            quantityText?.text = getString(R.string.skip_mco_weight_lbs, it)
            if (args.edit) {
                // When an item being edited has weight 0, the prompt opens with Remove and Weigh
                // Now. A weighed item gets its per-pound price and Cancel/Reweigh, but the prompt
                // stays removed until the scale button shows it.
                if (args.product.quantity.toDouble() == 0.0) {
                    reweighItemLayout?.show()
                    reweighItemText?.hide()
                    initializeRemoveWeightedItemButton()
                    initializeWeighNowButton()
                } else {
                    perPoundText?.text = getString(R.string.skip_mco_price_per_pound, makeValidCurrency(args.product.price))
                    reweighItemLayout?.remove()
                    initializeCancelReweighButton()
                    initializeReweighButton()
                }
            } else {
                // A new weighted item always opens with the prompt showing Weigh Later and Weigh
                // Now.
                reweighItemLayout?.show()
                reweighItemText?.hide()
                initializeWeighLaterButton()
                initializeWeighNowButton()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeProductInfo() {
        // Sets the starting values, which the total flow and the price-review colour refine later.
        itemDescription?.text = args.product.description
        itemPrice?.text = makeValidCurrency(args.product.price)

        // This is the default confirm action; notes items replace it in
        // initializeProductTypeLayout.
        confirmButton?.setOnClickListener {
            productCardViewModel.addOrUpdate()
        }
    }

    private fun initializeProductTypeLayout() {
        // Null and LINKED types close the sheet straight away. Any other unmatched type keeps the
        // layout's default state.
        when (args.product.type) {
            SkipCartItemType.UNIT -> {
                setupQuantityItemProductCard()
                initializeUnitProductQuantityListener()
            }
            SkipCartItemType.PRICE_EMBEDDED -> {
                setupPriceEmbeddedProductCard()
            }
            SkipCartItemType.WEIGHTED -> {
                setupWeightedItemProductCard()
                initializeWeightedProductQuantityListener()
            }
            null -> findNavController().popBackStack()
            SkipCartItemType.LINKED -> findNavController().popBackStack()
            else -> {}
        }

        // Notes items swap the price and quantity controls for a notes field. When editing, the
        // saved notes are pre-filled, the quantity row is hidden, and a separate remove button is
        // shown; when adding, the quantity row is removed.
        if (args.product.requiresNotes()) {
            productNotesLayout?.show()
            individualItemPrice?.hide()
            quantityMiddleSpace?.remove()
            perPoundText?.remove()
            if (args.edit) {
                removeButtonNotes?.show()
                quantityLayout?.hide()
                notesText?.setText(args.product.note?.notes.orEmpty())
                removeButtonNotes?.setOnClickListener {
                    productCardViewModel.removeItem()
                }
            } else {
                quantityLayout?.remove()
            }
            // Replaces the default confirm action. Blank input, for example "   ", shakes the
            // field instead of saving, so an item that needs notes can't be confirmed without
            // them.
            confirmButton?.setOnClickListener {
                if (notesText?.text?.isNotBlank() == true) {
                    productCardViewModel.addOrUpdateProductWithNotes(notesText?.text.toString())
                } else {
                    shakeNotesView()
                }
            }
        } else {
            productNotesLayout?.remove()
        }
    }

    /**
     * Shakes the notes field for 500 ms to show that input is required.
     */
    private fun shakeNotesView() {
        notesText?.let {
            ShakeAnimation(it).apply {
                duration = 500
                start()
            }
        }
    }

    /**
     * Opens the weigh queue with a one-element array holding this product and the current edit
     * flag.
     */
    private fun initializeWeighNowButton() {
        reweighButton?.text = getString(R.string.skip_mco_weigh_now)
        reweighButton?.setOnClickListener {
            navigateSafe(
                ProductCardBottomSheetDirections.showWeighQueueFromProductCard(
                    arrayOf(args.product),
                    args.edit,
                ),
            )
        }
    }

    private fun initializeRemoveWeightedItemButton() {
        // Only used when editing an unweighed item; tapping removes it from the cart.
        cancelReweighButton?.text = getString(R.string.skip_mco_remove)
        cancelReweighButton?.setOnClickListener {
            productCardViewModel.removeItem()
        }
    }

    private fun initializeWeighLaterButton() {
        // Passes the product to the shopping view model with 0.0, the same zero quantity that
        // later edit sessions treat as unweighed.
        cancelReweighButton?.text = getString(R.string.skip_mco_weigh_later)
        cancelReweighButton?.setOnClickListener {
            shoppingViewModel.addProductToCart(args.product, 0.0)
        }
    }

    private fun initializeCancelReweighButton() {
        // Only hides the prompt; the stored weight and cart stay unchanged.
        cancelReweighButton?.text = getString(R.string.skip_mco_cancel)
        cancelReweighButton?.setOnClickListener {
            reweighItemLayout?.hide()
        }
    }

    private fun initializeReweighButton() {
        // Goes to the same weigh queue destination as Weigh Now; only the label differs.
        reweighButton?.text = getString(R.string.skip_mco_reweigh)
        reweighButton?.setOnClickListener {
            navigateSafe(
                ProductCardBottomSheetDirections.showWeighQueueFromProductCard(
                    arrayOf(args.product),
                    args.edit,
                ),
            )
        }
    }

    private fun initializeProductModifierLayout() {
        productModifierLayout?.show()
        // Builds "Variety:" followed by the bold modifier description. TextUtils.concat keeps the
        // bold span from the styled part.
        productModifierText?.text = TextUtils.concat(
            getString(R.string.skip_mco_variety_colon),
            " ",
            getCustomTextSpannableStringBuilder(
                args.product.modifierDescription,
                Typeface.BOLD,
            ),
        )
        if (args.modifierProducts == null) {
            modifierDropDownArrow?.remove()
        }
        // The listener is always attached, but it only navigates when a list of modifier products
        // was passed.
        productModifierLayout?.setOnClickListener {
            args.modifierProducts?.let {
                navigateSafe(ProductCardBottomSheetDirections.showProductCardModifierListFromProductCard(it))
            }
        }
    }

    private fun initializeAdditionalOptionsButton() {
      // On order-ahead carts the options icon is hidden and no listener is attached.
      if (SkipSDK.getCurrentCart().isOrderAheadCart()) {
          additionalOptionsButton?.hide();
          return
      }

      additionalOptionsButton?.setOnClickListener {
          navigateSafe(ProductCardBottomSheetDirections.skipMcoSdkUiActionProductcardbottomsheetToProductcardadditionaloptionsbottomsheet(args.product))
      }
    }

    /**
     * Shows plus and minus controls with zero padding and the per-item price. The raw price is
     * passed into the string resource here without makeValidCurrency.
     */
    private fun setupQuantityItemProductCard() {
        quantityLayout?.show()
        individualItemPrice?.show()
        perPoundText?.hide()
        quantityRightButton?.setImageResource(R.drawable.plus_button)
        quantityRightButton?.updatePadding(0, 0, 0, 0)
        quantityLeftButton?.setImageResource(R.drawable.minus_button)
        quantityLeftButton?.updatePadding(0, 0, 0, 0)
        individualItemPrice?.text =
            getString(R.string.skip_mco_price_each, args.product.price)

        setupPlusButton()
        setupMinusButton()
    }

    private fun setupPriceEmbeddedProductCard() {
        quantityLayout?.remove()
        individualItemPrice?.hide()
        quantityMiddleSpace?.remove()
    }

    /**
     * For weighted items, the left button becomes a trash can that opens the removal prompt, and
     * the right becomes a scale that opens the reweigh prompt. Cancelling removal only hides the
     * prompt, and the weight is never changed here. The quantity text starts from the product
     * until the flow emits.
     */
    private fun setupWeightedItemProductCard() {
        perPoundText?.show()
        individualItemPrice?.hide()
        quantityRightButton?.setImageResource(R.drawable.scale_icon)
        quantityRightButton?.updatePadding(25, 25, 25, 25)
        quantityLeftButton?.setImageResource(R.drawable.trash_can)
        quantityLeftButton?.updatePadding(27, 25, 27, 25)
        quantityText?.text = args.product.quantity

        cancelDeletionButton?.setOnClickListener {
            removeProductLayout?.hide()
        }
        quantityLeftButton?.setOnClickListener {
            removeProductLayout?.show()
        }
        quantityRightButton?.setOnClickListener {
            reweighItemLayout?.show()
        }
    }

    /**
     * A tap increments once. A long press sets mAutoIncrement and starts the RptUpdater chain,
     * which keeps incrementing every REP_DELAY.
     */
    private fun setupPlusButton() {
        quantityRightButton?.setOnClickListener {
            productCardViewModel.incrementQuantity()
            stopAutoAdd()
        }

        quantityRightButton?.setOnLongClickListener {
            mAutoIncrement = true
            repeatUpdateHandler.post(RptUpdater())
            stopAutoAdd()
            // Returning true consumes the long press, so releasing the button adds no extra click.
            true
        }

        // Clears the flag when the finger lifts or the gesture is cancelled, which ends the repeat
        // chain at its next run. Returning false lets the view still detect taps and long presses.
        quantityRightButton?.setOnTouchListener { v, event ->
            if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
                && mAutoIncrement
            ) {
                mAutoIncrement = false
            }
            false
        }
    }

    /**
     * Works like the plus button but decrements, with mAutoDecrement driving the repeat chain.
     */
    private fun setupMinusButton() {
        quantityLeftButton?.setOnClickListener {
            productCardViewModel.decrementQuantity()
            stopAutoAdd()
        }

        quantityLeftButton?.setOnLongClickListener {
            mAutoDecrement = true
            repeatUpdateHandler.post(RptUpdater())
            stopAutoAdd()
            true
        }

        quantityLeftButton?.setOnTouchListener { v, event ->
            if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
                && mAutoDecrement
            ) {
                mAutoDecrement = false
            }
            false
        }
    }

    /**
     * These flags are written by the long-press and touch listeners and read by RptUpdater each
     * time it runs.
     */
    private var mAutoIncrement = false
    private var mAutoDecrement = false
    private val repeatUpdateHandler = Handler()
    /**
     * 100 ms between repeats, so holding a button for one second gives about ten extra steps after
     * the long press starts.
     */
    private val REP_DELAY: Long = 100

    /**
     * Each run applies one step and posts a new RptUpdater REP_DELAY later while a flag is set.
     * Increment wins if both flags are set. Once both flags are false, the run does nothing, so
     * the chain ends.
     */
    inner class RptUpdater : Runnable {
        override fun run() {
            if (mAutoIncrement) {
                productCardViewModel.incrementQuantity()
                repeatUpdateHandler.postDelayed(RptUpdater(), REP_DELAY)
            } else if (mAutoDecrement) {
                productCardViewModel.decrementQuantity()
                repeatUpdateHandler.postDelayed(RptUpdater(), REP_DELAY)
            }
        }
    }

    private fun stopAutoAdd() {
    }

    /**
     * Runs however the sheet closes, whether on a successful add or a swipe, so the shopping view
     * model drops the current item and the scanner is enabled again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        shoppingViewModel.resetCurrentItem()
        shoppingViewModel.setScannerEnabled()
    }
}
