/*
 * Shows an onboarding screen that says the shopper's details are needed, with text built from the
 * configured program name. When the view is created it binds three views, fills in their text and
 * wires up two click handlers, then hands the onboarding view model to observePendingShopper.
 * Continue checks the configured user against that view model and opens the first screen that is
 * still needed, in the order email, name, phone. When none is needed it asks the view model to
 * create a pending shopper instead. The view model is scoped to the onboarding navigation graph,
 * so the collection screens share the same instance.
 */
package com.evvalor.skipsdk_ui.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip

import model.SkipSDKUser

class SDKCollectInfoExplanationFragment : Fragment() {

    /**
     * Each view field is nullable and is filled in onViewCreated, and every use goes through ?.,
     * so a call made before binding does nothing.
     */
    private var continueButton: Button? = null
    private var exitProgramText: TextView? = null
    private var explanationText: TextView? = null

    /**
     * navGraphViewModels ties the instance to the onboarding_graph back stack entry, so it can
     * only be read while that graph is on this fragment's NavController back stack.
     */
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(
        R.id.onboarding_graph
    )

    /**
     * The callback uses this fragment as its lifecycle owner, so it is active only while the
     * fragment is started and is removed when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Swallow back presses while this screen is shown
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fragment_collect_info_explanation_fragment,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding has to come before the initialize calls below, because they write through these
        // fields.
        continueButton = view.findViewById(R.id.continueButton)
        exitProgramText = view.findViewById(R.id.exitProgramText)
        explanationText = view.findViewById(R.id.explanationText)

        initializeExplanationText()
        initializeContinueButton()
        initializeExitProgramText()
        observePendingShopper(onboardingViewModelSkip)
    }

    /**
     * The program name comes from the config's intro type and is inserted into the string resource
     * as a format argument.
     */
    private fun initializeExplanationText() {
        explanationText?.text = getString(
            R.string.skip_mco_to_use_the_program_service_we_need_some_detials,
            SkipSDKSettings.config.introType.getProgramName()
        )
    }

    private fun initializeContinueButton() {
        continueButton?.setOnClickListener {
            routeToSDKUserSignUpFlow(
                SkipSDKSettings.config.skipSDKUser
            )
        }
    }

    /**
     * The order of the checks sets the priority: a user who lacks both an email and a phone number
     * is sent to the email screen first. A null user goes straight to the email screen with its
     * default argument.
     */
    private fun routeToSDKUserSignUpFlow(user: SkipSDKUser?) {
        user?.let {
            when {
                onboardingViewModelSkip.shouldRequestEmail(user) -> {
                    navigateSafe(
                        SDKCollectInfoExplanationFragmentDirections.showEmailCollectionScreen()
                    )
                }
                onboardingViewModelSkip.shouldRequestName(user) -> {
                    // The name screen receives the names the user already has, each of which may
                    // be null.
                    navigateSafe(
                        SDKCollectInfoExplanationFragmentDirections.showNameCollectionScreen(
                            user.firstName,
                            user.lastName
                        )
                    )
                }
                onboardingViewModelSkip.shouldRequestPhoneNumber(user) -> {
                    navigateSafe(
                        SDKCollectInfoExplanationFragmentDirections.showPhoneNumberCollectionScreen()
                    )
                }
                else -> {
                    // Reached only when none of the three checks asks for more data. The user is
                    // read again from the config here rather than taken from the parameter.
                    onboardingViewModelSkip.createPendingShopper(
                        SkipSDKSettings.config.skipSDKUser!!
                    )
                }
            }
        } ?: navigateSafe(
            SDKCollectInfoExplanationFragmentDirections.showEmailCollectionScreen()
        )
    }

    private fun initializeExitProgramText() {
        exitProgramText?.text = getString(
            R.string.skip_mco_exit_program,
            SkipSDKSettings.config.introType.getProgramName()
        )

        // Tapping the exit text calls exitSkip with false.
        exitProgramText?.setOnClickListener {
            SkipUISDK.exitSkip(false)
        }
    }
}
