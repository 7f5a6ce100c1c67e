/*
 * Shows a semi-transparent alert that asks the shopper whether to leave the program or keep
 * shopping. The view is inflated from fragment_continue_shopping_alert and its views are looked up
 * once it exists. Three initializers then fill in the text and the click handlers.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.helpers.SemiTransparentFragment
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.shouldShowMapsFragment

class ContinueShoppingAlertFragment : SemiTransparentFragment() {
    private var cancelOrderButton: Button? = null
    private var resumeShoppingButton: Button? = null
    private var exitProgramText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_continue_shopping_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must be found before the initializers run. Each initializer uses safe calls,
        // so running them first, or with an id missing from the layout, silently leaves that view
        // untouched.
        cancelOrderButton = view.findViewById(R.id.cancelOrderButton)
        resumeShoppingButton = view.findViewById(R.id.resumeShoppingButton)
        exitProgramText = view.findViewById(R.id.exitProgramText)
        initializeExitProgramText()
        initializeCancelOrderButton()
        initializeContinueShoppingButton()
    }

    private fun initializeExitProgramText() {
        exitProgramText?.text = getString(R.string.skip_mco_exit_program,
            SkipSDKSettings.config.introType.programName)
    }

    private fun initializeCancelOrderButton() {
        cancelOrderButton?.setOnClickListener {
            // When the map screen is in use, popping back to storesMapFragmentSkip with inclusive
            // false keeps the map and removes every screen above it. If that destination is not on
            // the back stack, nothing is popped.
            if (shouldShowMapsFragment(SkipSDKSettings)) {
                findNavController().popBackStack(R.id.storesMapFragmentSkip, false)
            } else {
                SkipUISDK.exitSkip(false)
            }
        }
    }

    private fun initializeContinueShoppingButton() {
        resumeShoppingButton?.setOnClickListener { dismiss() }
    }
}
