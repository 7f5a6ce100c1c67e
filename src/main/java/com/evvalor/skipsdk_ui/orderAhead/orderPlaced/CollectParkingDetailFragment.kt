/*
 * A bottom sheet where a curbside shopper types where they parked for the order-ahead cart read
 * from the "cart" argument, starting from any parking text the cart already holds. Save trims the
 * text and, if anything is left, hands the cart id and text to the activity-scoped order-placed
 * view model, which the sheet beneath also uses. This sheet watches that view model's request flow
 * and pops itself only when a request reports success.
 */
package com.evvalor.skipsdk_ui.orderAhead.orderPlaced

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.ShakeAnimation
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.orderAhead.OrderAheadOrderPlacedViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.SkipCart

/**
 * Where a curbside shopper parked (argument "cart"), sent with the order's vehicle; it opens over
 * the order-placed sheet, which shows the spot once saved.
 */
class CollectParkingDetailFragment : BottomSheetDialogFragment() {
  /**
   * Activity-scoped, so this sheet and the order-placed sheet beneath it share one instance and
   * see the same request results.
   */
  private val orderAheadOrderPlacedViewModel: OrderAheadOrderPlacedViewModel by activityViewModels()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.bottom_sheet_collect_parking_detail, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Without a cart no listener is wired below, so Save does nothing.
    val cart = requireArguments().getParcelable<SkipCart>("cart") ?: return
    val parkingField = view.findViewById<EditText>(R.id.parkingDetailField)
    parkingField.setText(cart.orderAheadInfo?.curbside?.parkingInfo)
    view.findViewById<Button>(R.id.saveParkingDetailButton).setOnClickListener {
      val parking = parkingField.text.toString().trim()
      // Whitespace-only input such as "  " trims to empty and only shakes the field; nothing is
      // sent.
      if (parking.isEmpty()) ShakeAnimation(parkingField).start()
      else orderAheadOrderPlacedViewModel.setParkingInfo(cart.id, parking)
    }
    // The order-placed sheet below shows the result (and any error).
    orderAheadOrderPlacedViewModel.setOrderAheadRequestType.onEach {
      // Loading and error statuses leave this sheet open.
      if (it.status == ResourceStatus.SUCCESS) findNavController().popBackStack()
    }.launchIn(viewLifecycleOwner.lifecycleScope)
  }
}
