/*
 * A sheet offering two choices for an unavailable item: cancel the whole order or remove the item.
 * Either choice is written to the activity-scoped ProductCardViewModel and to the previous
 * back-stack entry's saved state. The sheet then closes.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ProductCardViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import model.SkipReplacementPreference

/**
 * What the store does if an ordered item is unavailable; the choice goes back to the product card
 * under "replacement_preference".
 */
class OutOfStockPreferenceBottomSheet : BottomSheetDialogFragment() {
    /**
     * Activity-scoped, so the product card that opened this sheet sees the same
     * replacementPreference.
     */
    private val productCardViewModel: ProductCardViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_out_of_stock_preference, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.cancelEntireOrderButton).setOnClickListener { choose(SkipReplacementPreference.cancel_cart) }
        view.findViewById<Button>(R.id.removeFromOrderButton).setOnClickListener { choose(SkipReplacementPreference.remove_item) }
    }

    private fun choose(preference: SkipReplacementPreference) {
        productCardViewModel.replacementPreference = preference
        // The result is set on the entry below, the product card, before popBackStack, while that
        // entry is still the previous one. If there is no previous entry, the safe calls skip this
        // and only the view model holds the choice.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("replacement_preference", preference)
        findNavController().popBackStack()
    }
}
