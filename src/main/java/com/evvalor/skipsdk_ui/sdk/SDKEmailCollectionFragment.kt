/*
 * An onboarding step that asks for the user's email when it is missing, prefilled from the "email"
 * argument. Next validates the address, stores it in the onboarding view model shared across the
 * onboarding graph, then calls continueSDKSignUp, which opens the next missing step or starts
 * creating the account. observePendingShopper handles that creation's result while this step is
 * showing.
 */
package com.evvalor.skipsdk_ui.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.onboarding.check
import com.evvalor.skipsdk_ui.onboarding.value
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.isValidEmail

/**
 * SDK onboarding: the email the host app couldn't give.
 */
class SDKEmailCollectionFragment : Fragment() {
    /**
     * Scoped to the onboarding graph, so the email set here is still there for the name and phone
     * steps and for account creation.
     */
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(R.id.onboarding_graph)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sdk_email_collection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emailField = view.findViewById<EditText>(R.id.emailTextField)
        // The directions pass the text "null" when there is no email.
        if (savedInstanceState == null) emailField?.setText(arguments?.getString("email")?.takeIf { it != "null" } ?: "")

        view.findViewById<Button>(R.id.nextButton)?.setOnClickListener {
            // The branch runs only when check returns true, so an address rejected by isValidEmail
            // is never stored.
            if (emailField.check(isValidEmail(emailField.value), getString(R.string.skip_mco_enter_valid_email))) {
                onboardingViewModelSkip.setCollectedEmail(emailField.value)
                continueSDKSignUp(onboardingViewModelSkip)
            }
        }
        // Registered on every view creation, so an account result that arrives while this step is
        // showing is handled here.
        observePendingShopper(onboardingViewModelSkip, view.findViewById(R.id.loader))
    }
}
