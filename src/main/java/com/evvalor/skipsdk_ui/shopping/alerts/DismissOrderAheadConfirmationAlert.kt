/*
 * Shows a semi-transparent confirmation that asks whether to leave the order-progress screen. It
 * reuses fragment_continue_shopping_alert and looks up the views in onViewCreated. It then
 * rewrites the layout's texts: a question line, the exit-program label on the cancel button and a
 * track-progress label on the resume button.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.helpers.SemiTransparentFragment
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings

class DismissOrderAheadConfirmationAlert : SemiTransparentFragment() {
    private var cancelOrderButton: Button? = null
    private var resumeShoppingButton: Button? = null
    private var exitProgramText: TextView? = null
    private var areYouSureText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This layout is shared with the continue-shopping alert, so every label specific to this
        // screen must be set in code after inflation.
        return inflater.inflate(R.layout.fragment_continue_shopping_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelOrderButton = view.findViewById(R.id.cancelOrderButton)
        resumeShoppingButton = view.findViewById(R.id.resumeShoppingButton)
        exitProgramText = view.findViewById(R.id.exitProgramText)
        areYouSureText = view.findViewById(R.id.areYouSureText)
        initializeExitProgramText()
        initializeAreYouSureText()
        initializeCancelOrderButton()
        initializeContinueShoppingButton()
    }

    private fun initializeExitProgramText() {
        exitProgramText?.text = getString(R.string.skip_mco_exit_program,
            SkipSDKSettings.config.introType.programName)
    }

    private fun initializeAreYouSureText() {
        areYouSureText?.text = getString(R.string.skip_mco_are_you_sure_you_want_to_leave_the_order_progress_screen)
    }

    private fun initializeCancelOrderButton() {
        // The button shows the same formatted string as exitProgramText, built from the configured
        // program name.
        cancelOrderButton?.text = getString(R.string.skip_mco_exit_program,
            SkipSDKSettings.config.introType.programName)

        // Unlike the continue-shopping alert, there is no map check here: a tap always calls
        // exitSkip with true.
        cancelOrderButton?.setOnClickListener { SkipUISDK.exitSkip(true) }
    }

    private fun initializeContinueShoppingButton() {
        resumeShoppingButton?.text = getString(R.string.skip_mco_track_progress)

        resumeShoppingButton?.setOnClickListener { dismiss() }
    }
}
