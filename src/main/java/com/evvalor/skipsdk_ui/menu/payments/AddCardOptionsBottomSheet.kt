/*
 * A bottom sheet with two buttons. One hands card entry to the host's callback and closes the
 * sheet; the other navigates to the payment methods screen through the main graph's global action.
 */
package com.evvalor.skipsdk_ui.menu.payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Ways to add a card: in the host app (which then calls SkipUISDK.updatePaymentMethods), or on
 * the payment methods screen.
 */
class AddCardOptionsBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_add_card_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host callback runs first, then the sheet pops itself off the back stack.
        view.findViewById<Button>(R.id.addCardInAppButton).setOnClickListener {
            SkipSDKSettings.config.callbacks.addNewPaymentMethodCalledFromSkipExperience()
            findNavController().popBackStack()
        }
        view.findViewById<Button>(R.id.paymentMethodsButton).setOnClickListener {
            // Navigates without closing the sheet first, using the helper navigateSafe.
            navigateSafe(MainNavGraphSkipSdkDirections.actionGlobalPaymentsFragmentSkip())
        }
    }
}
