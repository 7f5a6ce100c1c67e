/*
 * Bottom sheet that tells the shopper their tobacco request has been sent to a clerk. It has two
 * buttons, and both close the sheet by popping the navigation back stack.
 */
package com.evvalor.skipsdk_ui.shopping.categories.tobacco

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.ExpandedBottomSheetDialogFragmentWithoutPeek

class TobaccoRequestSentToClerkBottomSheetAlert: ExpandedBottomSheetDialogFragmentWithoutPeek() {

    // Tobacco Views
    private var continueShoppingButton:Button? = null
    private var pickUpNowButton:Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_tobacco_request_sent_to_clerk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The buttons are stored here before initializeButtons runs, so its null checks see the
        // inflated views.
        this.continueShoppingButton = view.findViewById<Button>(R.id.continueShoppingButton)
        this.pickUpNowButton = view.findViewById<Button>(R.id.pickUpNowButton)
        this.initializeButtons()
    }

    /**
     * Both listeners do the same thing. popBackStack on this dialog's nav controller removes the
     * sheet and returns to the destination beneath it.
     */
    private fun initializeButtons() {

        if (this.continueShoppingButton != null) {
            this.continueShoppingButton!!.setOnClickListener {
                findNavController().popBackStack()
            }
        }
        if (this.pickUpNowButton != null) {
            this.pickUpNowButton!!.setOnClickListener {
                findNavController().popBackStack()
            }
        }


    }


}
