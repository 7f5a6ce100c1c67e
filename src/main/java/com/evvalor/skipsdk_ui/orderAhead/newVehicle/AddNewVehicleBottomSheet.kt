/*
 * Runs a four-step bottom sheet for adding a vehicle: the user picks a type, then a color, then
 * types a make and model, and finally saves the vehicle as a favorite or uses it once. Clicks only
 * pass choices to a fragment-scoped OrderAheadAddVehicleViewModel. The sheet redraws itself only
 * by collecting that model's addVehicleCurrentStep flow, showing one input section per step and
 * reading the chosen values back for the status row and the summary card. A one-time vehicle is
 * handed to the activity-scoped OrderAheadBeginOrderViewModel before the sheet pops itself off the
 * navigation stack. Views must be looked up in onViewCreated before listeners are wired, and
 * dismissal resets the add-vehicle model's selection.
 */
package com.evvalor.skipsdk_ui.orderAhead.newVehicle

import android.content.DialogInterface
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.evvalor.skipsdk_ui.helpers.ExpandedBottomSheetDialogFragmentWithoutPeek
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.shopping.custom.ShoppingBottomSheetHeaderLayout
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadAddVehicleViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadAddVehicleViewModel.AddNewVehicleStep
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadBeginOrderViewModel

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType

/**
 * Keeps no step state of its own. Every view field is nullable, filled in onViewCreated, and used
 * only through safe calls, so a view that findViewById cannot find is skipped instead of throwing.
 */
class AddNewVehicleBottomSheet : ExpandedBottomSheetDialogFragmentWithoutPeek() {
    /**
     * Scoped to this fragment, so the in-progress type, color and make/model belong to this sheet;
     * onDismiss also asks it to reset them.
     */
    private val addVehicleViewModel: OrderAheadAddVehicleViewModel by viewModels()
    /**
     * Scoped to the activity, so a vehicle handed over for one-time use is still held there after
     * this sheet has been popped.
     */
    private val orderAheadBeginOrderViewModelSkip: OrderAheadBeginOrderViewModel by activityViewModels()

    // UI
    private var vehicleTypeSelectionLayout: ConstraintLayout? = null
    /**
     * Status row listing the chosen type and color; it is shown only in the color step and the
     * make/model step.
     */
    private var selectionStatusLayout: ConstraintLayout? = null
    private var vehicleColorSelectionLayout: ConstraintLayout? = null
    private var vehicleMakeAndModelSelectionLayout: ConstraintLayout? = null
    /**
     * Final-step section holding the summary card and the save and one-time buttons.
     */
    private var saveOrOneTimeUseLayout: ConstraintLayout? = null
    /**
     * Summary card whose background, text and icon colors setupFinalVehicleSummaryButton repaints
     * to match the chosen color.
     */
    private var vehicleSummaryButtonLayout: ConstraintLayout? = null

    // vehicle type selection buttons
    private var sedanLayout: ConstraintLayout? = null

    /**
     * Each type layout maps to exactly one OrderAheadVehicleType in initializeVehicleTypeButtons.
     */
    private var coupeLayout: ConstraintLayout? = null
    private var suvLayout: ConstraintLayout? = null
    private var convertibleLayout: ConstraintLayout? = null
    private var truckLayout: ConstraintLayout? = null
    private var vanLayout: ConstraintLayout? = null
    private var wagonLayout: ConstraintLayout? = null
    private var motorcycleLayout: ConstraintLayout? = null

    // vehicle color selection buttons
    private var whiteLayout: LinearLayout? = null

    /**
     * Each color layout maps to exactly one OrderAheadVehicleColor in
     * initializeVehicleColorButtons.
     */
    private var silverLayout: LinearLayout? = null
    private var greyLayout: LinearLayout? = null
    private var blackLayout: LinearLayout? = null
    private var redLayout: LinearLayout? = null
    private var blueLayout: LinearLayout? = null
    private var greenLayout: LinearLayout? = null
    private var goldLayout: LinearLayout? = null
    private var brownLayout: LinearLayout? = null
    private var otherLayout: LinearLayout? = null

    // header view
    private var headerLayout: ShoppingBottomSheetHeaderLayout? = null

    // vehicle summary status text layouts
    private var selectedTypeText: TextView? = null
    /**
     * Filled and shown only from the make/model step on, because no color has been chosen before
     * then.
     */
    private var selectedColorText: TextView? = null
    private var vehicleSummaryButtonColorTypeText: TextView? = null
    private var vehicleSummaryButtonMakeModelText: TextView? = null
    private var vehicleSummaryButtonIcon: ImageView? = null

    // continue button
    private var continueButton: Button? = null

    // make model input field
    private var makeModelField: EditText? = null

    /**
     * The save and one-time buttons get click listeners only once the step reaches
     * SaveOrOneTimeUse.
     */
    private var saveAsFavoriteButton: Button? = null
    private var oneTimeButton: Button? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(
                com.evvalor.skipsdk_ui.R.layout.bottom_sheet_add_new_vehicle,
                container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vehicleTypeSelectionLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.vehicleTypeSelectionLayout)
        selectionStatusLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.selectionStatusLayout)
        vehicleColorSelectionLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.vehicleColorSelectionLayout)
        vehicleMakeAndModelSelectionLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.vehicleMakeAndModelSelectionLayout)

        // vehicle type buttons
        sedanLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.sedanLayout)
        coupeLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.coupeLayout)
        suvLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.suvLayout)
        convertibleLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.convertibleLayout)
        truckLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.truckLayout)
        vanLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.vanLayout)
        wagonLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.wagonLayout)
        motorcycleLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.motorcycleLayout)

        // vehicle color buttons
        whiteLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.whiteLayout)
        silverLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.silverLayout)
        greyLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.greyLayout)
        blackLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.blackLayout)
        redLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.redLayout)
        blueLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.blueLayout)
        greenLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.greenLayout)
        goldLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.goldLayout)
        brownLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.brownLayout)
        otherLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.otherLayout)

        // text fields
        selectedTypeText = view.findViewById(com.evvalor.skipsdk_ui.R.id.selectedTypeText)
        selectedColorText = view.findViewById(com.evvalor.skipsdk_ui.R.id.selectedColorText)

        // continue button
        continueButton = view.findViewById(com.evvalor.skipsdk_ui.R.id.continueButton)

        // make model field
        makeModelField = view.findViewById(com.evvalor.skipsdk_ui.R.id.makeModelField)

        // header view
        headerLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.headerLayout)

        // save or one time use
        saveOrOneTimeUseLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.saveOrOneTimeUseLayout)

        // The summary card's views are found by the ids buttonLayout, vehicleIcon,
        // vehicleColorTypeText and vehicleMakeModelText, which differ from the field names.
        vehicleSummaryButtonLayout = view.findViewById(com.evvalor.skipsdk_ui.R.id.buttonLayout)
        vehicleSummaryButtonIcon = view.findViewById(com.evvalor.skipsdk_ui.R.id.vehicleIcon)
        vehicleSummaryButtonColorTypeText = view.findViewById(com.evvalor.skipsdk_ui.R.id.vehicleColorTypeText)
        vehicleSummaryButtonMakeModelText = view.findViewById(com.evvalor.skipsdk_ui.R.id.vehicleMakeModelText)

        saveAsFavoriteButton = view.findViewById(com.evvalor.skipsdk_ui.R.id.saveAsFavoriteButton)
        oneTimeButton = view.findViewById(com.evvalor.skipsdk_ui.R.id.oneTimeButton)

        // All lookups above must finish before these calls, because each initializer reads the
        // fields at the moment it runs. The step collector is launched first, so the first emitted
        // step decides which section is visible.
        initializeAddVehicleCurrentStepListener()
        initializeVehicleTypeButtons()
        initializeVehicleColorButtons()
        initializeContinueButton()
    }

    /**
     * A click only reports the type to the view model. Any move to the next step comes back
     * through addVehicleCurrentStep, not from this method.
     */
    private fun initializeVehicleTypeButtons() {
        sedanLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.sedan) }
        coupeLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.coupe) }
        suvLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.suv) }
        convertibleLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.convertible) }
        truckLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.truck) }
        vanLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.van) }
        wagonLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.wagon) }
        motorcycleLayout?.setOnClickListener { addVehicleViewModel.vehicleTypeSelect(OrderAheadVehicleType.motorcycle) }
    }

    /**
     * As with the type buttons, a click only reports the color, and step changes arrive through
     * the collected flow.
     */
    private fun initializeVehicleColorButtons() {
        whiteLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.white) }
        silverLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.silver) }
        greyLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.grey) }
        blackLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.black) }
        redLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.red) }
        blueLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.blue) }
        greenLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.green) }
        goldLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.gold) }
        brownLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.brown) }
        otherLayout?.setOnClickListener { addVehicleViewModel.vehicleColorSelected(OrderAheadVehicleColor.other) }
    }

    /**
     * The collector is tied to the view lifecycle's scope, so it stops when the view is destroyed,
     * and a new one is launched each time onViewCreated runs.
     */
    private fun initializeAddVehicleCurrentStepListener() {
        // On every emission the back button is first reset to backPressed, and only the
        // ChooseVehicleType branch overrides it. Moving this default below the when would make the
        // first step's back button call backPressed instead of closing the sheet.
        addVehicleViewModel.addVehicleCurrentStep.onEach { step ->
            headerLayout?.setBackButtonClickListener {
                addVehicleViewModel.backPressed()
            }
            // show appropriate displays for each step

            when (step) {
                // First step: only the type grid is shown. The status row is removed because
                // nothing has been chosen yet.
                AddNewVehicleStep.ChooseVehicleType -> {
                    vehicleTypeSelectionLayout?.let { show(it) }
                    selectionStatusLayout?.let { remove(it) }
                    vehicleColorSelectionLayout?.let { remove(it) }
                    saveOrOneTimeUseLayout?.let { remove(it) }
                    vehicleMakeAndModelSelectionLayout?.let { remove(it) }

                    // on the first step the back button closes the sheet
                    headerLayout?.setBackButtonClickListener {
                        findNavController().popBackStack()
                    }
                }
                // The status row shows the type just chosen. The color line is hidden rather than
                // removed, since no color exists yet.
                AddNewVehicleStep.ChooseVehicleColor -> {
                    vehicleTypeSelectionLayout?.let { remove(it) }
                    vehicleColorSelectionLayout?.let { show(it) }
                    selectionStatusLayout?.let { show(it) }
                    saveOrOneTimeUseLayout?.let { remove(it) }
                    vehicleMakeAndModelSelectionLayout?.let { remove(it) }

                    // Rebuilt every time this step is entered, so a type changed after going back
                    // from the color step is reflected.
                    setSelectedVehicleTypeText()
                    selectedTypeText?.let(::show)
                    selectedColorText?.let(::hide)

                }
                // Both status lines are rebuilt from the model here, for example the type line for
                // suv and the color line for black after those two picks.
                AddNewVehicleStep.AddMakeAndModel -> {
                    vehicleTypeSelectionLayout?.let { remove(it) }
                    vehicleColorSelectionLayout?.let { remove(it) }
                    selectionStatusLayout?.let { show(it) }
                    saveOrOneTimeUseLayout?.let { remove(it) }
                    vehicleMakeAndModelSelectionLayout?.let { show(it) }

                    setSelectedVehicleTypeText()
                    setSelectedVehicleColorText()
                    selectedTypeText?.let(::show)
                    selectedColorText?.let(::show)

                }
                // Final step: every input section and the status row are removed, leaving only the
                // summary card and the two buttons.
                AddNewVehicleStep.SaveOrOneTimeUse -> {
                    vehicleTypeSelectionLayout?.let { remove(it) }
                    vehicleColorSelectionLayout?.let { remove(it) }
                    selectionStatusLayout?.let { remove(it) }
                    vehicleMakeAndModelSelectionLayout?.let { remove(it) }
                    // The card is refilled from the model's current selections each time this step
                    // is entered.
                    setupFinalVehicleSummaryButton()
                    saveOrOneTimeUseLayout?.let { show(it) }

                    // set listeners
                    saveAsFavoriteButton?.setOnClickListener {
                        // Saves through the view model and pops the sheet without passing anything
                        // to the begin-order model; what the save does is left to the view model.
                        addVehicleViewModel.saveVehicleAsFavorite()
                        // return user back to where they came from
                        findNavController().popBackStack()
                    }

                    oneTimeButton?.setOnClickListener {
                        // If the view model returns no vehicle, the click does nothing and the
                        // sheet stays open. Only a non-null vehicle reaches the activity-scoped
                        // model, and only then is the sheet popped.
                        addVehicleViewModel.maybeGetNewlyCreatedVehicle()?.let {
                            orderAheadBeginOrderViewModelSkip.selectedVehicle(it)
                            findNavController().popBackStack()
                        }
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Text and icon start white, and the background is tinted with the chosen color using
     * MULTIPLY. Only white and silver switch the text and icon to black, for contrast on those
     * light tints.
     */
    private fun setupFinalVehicleSummaryButton() {
        // A drawable is fetched and assigned on every call before any filter is set. When no
        // context is attached, the background is set to null.
        vehicleSummaryButtonLayout?.background = context?.let { ContextCompat.getDrawable(it, com.evvalor.skipsdk_ui.R.drawable.rounded_primary_color_30) }
        // Color comes before type; for black and suv this is the black name, a space, then the suv
        // name, each passed through capitalizeWords. Unlike the status row, the names are not
        // lowercased first.
        vehicleSummaryButtonColorTypeText?.text = "${addVehicleViewModel.selectedVehicleColor?.name?.capitalizeWords()} ${addVehicleViewModel.selectedVehicleType?.name?.capitalizeWords()}"
        // Shows the model's selectedMakeAndModel passed through capitalizeWords.
        vehicleSummaryButtonMakeModelText?.text = addVehicleViewModel.selectedMakeAndModel?.capitalizeWords()

        // Without a context no colors can be resolved, so all tinting below is skipped and the
        // text keeps its earlier colors.
        val context = this.context
        if (context != null) {
            // White is the default for both text lines and the icon. SRC_IN on the icon replaces
            // its color while keeping its shape.
            vehicleSummaryButtonMakeModelText?.setTextColor(getColorCompat(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_white))
            vehicleSummaryButtonColorTypeText?.setTextColor(getColorCompat(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_white))
            vehicleSummaryButtonIcon?.setColorFilter(
                    ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_white),
                    android.graphics.PorterDuff.Mode.SRC_IN
            )
            // The when covers every listed color plus null. A null color leaves the background
            // untinted and the text white.
            when (addVehicleViewModel.selectedVehicleColor) {
                // MULTIPLY with white leaves the drawable's own colors unchanged, so the card
                // stays light and the text and icon switch to black.
                OrderAheadVehicleColor.white -> {
                    vehicleSummaryButtonLayout?.background?.setColorFilter(
                            ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_white),
                            android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    vehicleSummaryButtonColorTypeText?.setTextColor(getColorCompat(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black))
                    vehicleSummaryButtonMakeModelText?.setTextColor(getColorCompat(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black))
                    vehicleSummaryButtonIcon?.setColorFilter(
                            ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black),
                            android.graphics.PorterDuff.Mode.SRC_IN
                    )

                }
                // Uses the same black text and icon as white. The also block is called on the
                // result of the safe-call chain, so it runs even when the card has no background.
                OrderAheadVehicleColor.silver -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_silver),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                ).also {
                    vehicleSummaryButtonColorTypeText?.setTextColor(getColorCompat(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black))
                    vehicleSummaryButtonMakeModelText?.setTextColor(getColorCompat(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black))
                    vehicleSummaryButtonIcon?.setColorFilter(
                            ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black),
                            android.graphics.PorterDuff.Mode.SRC_IN
                    )
                }
                // Grey and the tints below it keep the white text and icon set above.
                OrderAheadVehicleColor.grey -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_grey),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.black -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_black),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.red -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_red),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.blue -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_blue),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.green -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_green),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.gold -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_gold),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.brown -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_brown),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                OrderAheadVehicleColor.other -> vehicleSummaryButtonLayout?.background?.setColorFilter(
                        ContextCompat.getColor(context, com.evvalor.skipsdk_ui.R.color.skip_mco_vehicle_other),
                        android.graphics.PorterDuff.Mode.MULTIPLY
                )
                // No color chosen: nothing is tinted.
                null -> {
                }
            }
        }
    }

    /**
     * Sends the field's current text to the view model without checking it here. Whether an empty
     * entry advances the step is decided by submitMakeAndModel.
     */
    private fun initializeContinueButton() {
        continueButton?.setOnClickListener {
            // text is read at click time, so whatever is typed when Continue is pressed is
            // submitted.
            addVehicleViewModel.submitMakeAndModel(makeModelField?.text.toString())
        }
    }

    /**
     * Builds the status line as the type-colon string resource, a space, then the type name in
     * bold. The enum name is lowercased before capitalizeWords.
     */
    private fun setSelectedVehicleTypeText() {
        val selectedVehicleType =
                SpannableStringBuilder(addVehicleViewModel.selectedVehicleType?.name?.lowercase()?.capitalizeWords())
        // The bold span runs from 0 to the builder's length, covering the whole name.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either edge.
        selectedVehicleType.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                selectedVehicleType.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // TextUtils.concat keeps spans, so the label from resources stays plain and only the name
        // part is bold.
        selectedTypeText?.text =
                TextUtils.concat(getString(com.evvalor.skipsdk_ui.R.string.skip_mco_type_colon), " ", selectedVehicleType)
    }

    /**
     * Built the same way as the type line, but for the color; it is called only when the
     * make/model step is entered.
     */
    private fun setSelectedVehicleColorText() {
        val selectedVehicleColor =
                SpannableStringBuilder(addVehicleViewModel.selectedVehicleColor?.name?.lowercase()?.capitalizeWords())
        selectedVehicleColor.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                selectedVehicleColor.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        selectedColorText?.text =
                TextUtils.concat(getString(com.evvalor.skipsdk_ui.R.string.skip_mco_color_colon), " ", selectedVehicleColor)

    }

    /**
     * Runs when the dialog is dismissed and asks the fragment-scoped model to reset its selection.
     * The vehicle already handed to the activity-scoped model is not touched.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        addVehicleViewModel.resetSelection()
    }
}
