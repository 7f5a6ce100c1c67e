/*
 * The one action out of the begin-order sheet: to the add-vehicle screen, with no arguments.
 */
package com.evvalor.skipsdk_ui.orderAhead.beginOrder

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.R

class OrderAheadBeginOrderBottomSheetDirections private constructor() {
  companion object {
    fun showAddNewVehicleScreen(): NavDirections = ActionOnlyNavDirections(R.id.showAddNewVehicleScreen)
  }
}
