/*
 * An onboarding step that asks for the user's first and last name, prefilled from the "firstName"
 * and "lastName" arguments. Next checks both fields, stores the pair in the graph-scoped
 * onboarding view model and continues the sign-up flow, which opens the next missing detail or
 * creates the account. The account result is observed on this screen too.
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

/**
 * SDK onboarding: the first and last name the host app couldn't give.
 */
class SDKNameCollectionFragment : Fragment() {
    /**
     * Shared across the onboarding graph with the email and phone steps, so the names stored here
     * reach account creation.
     */
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(R.id.onboarding_graph)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sdk_name_collection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firstNameField = view.findViewById<EditText>(R.id.firstNameField)
        val lastNameField = view.findViewById<EditText>(R.id.lastNameField)
        // Only on first creation, so edits survive a configuration change.
        if (savedInstanceState == null) {
            firstNameField?.setText(arguments?.getString("firstName") ?: "")
            lastNameField?.setText(arguments?.getString("lastName") ?: "")
        }

        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.nextButton)?.setOnClickListener {
            // Both checks are evaluated into variables first, so the last name is checked even
            // when the first name fails; chaining them with && would stop at the first failure.
            val firstNameGiven = firstNameField.check(firstNameField.value.isNotEmpty(), getString(R.string.skip_mco_enter_name))
            val lastNameGiven = lastNameField.check(lastNameField.value.isNotEmpty(), getString(R.string.skip_mco_enter_name))
            // Example: first "Ana", last "" gives true and false, so nothing is stored and the
            // flow does not continue.
            if (firstNameGiven && lastNameGiven) {
                onboardingViewModelSkip.setCollectedName(firstNameField.value, lastNameField.value)
                continueSDKSignUp(onboardingViewModelSkip)
            }
        }
        observePendingShopper(onboardingViewModelSkip, view.findViewById(R.id.loader))
    }
}
