/*
 * An onboarding step that asks for the user's phone number. Next validates it with
 * isValidPhoneNumber, stores it in the graph-scoped onboarding view model and continues the
 * sign-up flow, which opens any still-missing detail or creates the account. Unlike the email and
 * name steps, the field is not prefilled from arguments, because continueSDKSignUp opens this
 * screen without any.
 */
package com.evvalor.skipsdk_ui.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.onboarding.check
import com.evvalor.skipsdk_ui.onboarding.value
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.isValidPhoneNumber

/**
 * SDK onboarding: the phone number the host app couldn't give.
 */
class SDKPhoneNumberCollectionFragment : Fragment() {
    /**
     * Scoped to the onboarding graph, so this number joins the email and name stored by the
     * earlier steps.
     */
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(R.id.onboarding_graph)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sdk_phone_collection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val phoneNumberField = view.findViewById<EditText>(R.id.phoneNumberField)

        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.nextButton)?.setOnClickListener {
            // A number rejected by isValidPhoneNumber is not stored; check receives the phone
            // error message instead.
            if (phoneNumberField.check(isValidPhoneNumber(phoneNumberField.value), getString(R.string.skip_mco_enter_valid_phone))) {
                onboardingViewModelSkip.setCollectedPhoneNumber(phoneNumberField.value)
                // continueSDKSignUp re-checks email and name first, so a detail still missing
                // there reopens its screen before an account is created.
                continueSDKSignUp(onboardingViewModelSkip)
            }
        }
        // Handles the account result when this step started the creation.
        observePendingShopper(onboardingViewModelSkip, view.findViewById(R.id.loader))
    }
}
