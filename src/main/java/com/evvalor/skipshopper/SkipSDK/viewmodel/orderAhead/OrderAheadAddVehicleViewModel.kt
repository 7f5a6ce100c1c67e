/*
 * Drives a four-step add-vehicle wizard as a small state machine: each selection method stores its
 * choice and moves addVehicleCurrentStep forward, backPressed moves one step back by enum order,
 * and resetSelection clears all choices and returns to the first step. maybeGetNewlyCreatedVehicle
 * combines the stored choices, and saveVehicleAsFavorite writes that vehicle to the SDK database.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableStateFlow
import model.OrderAheadVehicle
import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType

/**
 * The add-a-vehicle steps: type, color, make and model, then save or use once.
 */
class OrderAheadAddVehicleViewModel : SkipBaseViewModel() {

    /**
     * Declaration order is the wizard order, since backPressed steps back by ordinal; reordering
     * or inserting constants changes where back leads.
     */
    enum class AddNewVehicleStep {
        ChooseVehicleType,
        ChooseVehicleColor,
        AddMakeAndModel,
        SaveOrOneTimeUse
    }

    private val _addVehicleCurrentStep = MutableStateFlow(AddNewVehicleStep.ChooseVehicleType)
    val addVehicleCurrentStep: CFlow<AddNewVehicleStep> = _addVehicleCurrentStep.asCommonFlow()

    var selectedVehicleType: OrderAheadVehicleType? = null
        private set
    var selectedVehicleColor: OrderAheadVehicleColor? = null
        private set
    var selectedMakeAndModel: String? = null
        private set

    fun vehicleTypeSelect(type: OrderAheadVehicleType) {
        selectedVehicleType = type
        _addVehicleCurrentStep.value = AddNewVehicleStep.ChooseVehicleColor
    }

    fun vehicleColorSelected(color: OrderAheadVehicleColor) {
        selectedVehicleColor = color
        _addVehicleCurrentStep.value = AddNewVehicleStep.AddMakeAndModel
    }

    fun submitMakeAndModel(makeAndModel: String) {
        // Surrounding spaces are dropped; a blank entry still advances and is stored as "".
        selectedMakeAndModel = makeAndModel.trim()
        _addVehicleCurrentStep.value = AddNewVehicleStep.SaveOrOneTimeUse
    }

    /**
     * One step back; the first step stays where it is.
     */
    fun backPressed() {
        val step = _addVehicleCurrentStep.value
        // Going back keeps the earlier choices, so picking again overwrites them; e.g. from
        // AddMakeAndModel (ordinal 2) back leads to ChooseVehicleColor (ordinal 1).
        if (step.ordinal > 0) {
            _addVehicleCurrentStep.value = AddNewVehicleStep.values()[step.ordinal - 1]
        }
    }

    /**
     * The vehicle built from the choices, or null while one is missing. Its local id is 0 until it
     * is saved.
     */
    fun maybeGetNewlyCreatedVehicle(): OrderAheadVehicle? {
        val type = selectedVehicleType ?: return null
        val color = selectedVehicleColor ?: return null
        val makeAndModel = selectedMakeAndModel ?: return null
        return OrderAheadVehicle(0, type, color, makeAndModel)
    }

    /**
     * Stores the vehicle on the device; the saved vehicles list then shows it.
     */
    fun saveVehicleAsFavorite() {
        // Nothing is stored while any choice is missing, and neither the choices nor the step are
        // reset afterwards.
        maybeGetNewlyCreatedVehicle()?.let { SkipSDK.database.insertOrderAheadVehicle(it) }
    }

    fun resetSelection() {
        selectedVehicleType = null
        selectedVehicleColor = null
        selectedMakeAndModel = null
        _addVehicleCurrentStep.value = AddNewVehicleStep.ChooseVehicleType
    }
}
