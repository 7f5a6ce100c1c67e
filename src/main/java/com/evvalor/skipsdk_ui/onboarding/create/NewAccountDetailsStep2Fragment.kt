/*
 * Second account-creation step. It collects first name, last name and phone number, validates all
 * three on each tap, and asks OnboardingViewModelSkip to create the account when they pass. The
 * view model is scoped to the onboarding graph, so it is shared with the graph's other screens.
 * The request's result is watched through observeResult with the layout's loader view.
 */
package com.evvalor.skipsdk_ui.onboarding.create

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
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipsdk_ui.onboarding.value
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.isValidPhoneNumber

/**
 * Account creation, step 2: name and phone number, then the account for the email and password of
 * step 1 is created and signed in; the SDK screen moves on from there.
 */
class NewAccountDetailsStep2Fragment : Fragment() {
    /**
     * Scoped to R.id.onboarding_graph, so it outlives this screen and is shared by that graph's
     * screens while the graph stays on the back stack.
     */
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(R.id.onboarding_graph)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_new_account_step_2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firstNameField = view.findViewById<EditText>(R.id.firstNameField)
        val lastNameField = view.findViewById<EditText>(R.id.lastNameField)
        val phoneNumberField = view.findViewById<EditText>(R.id.phoneNumberField)

        // Filled only on first creation, so recreating the view does not overwrite what the
        // shopper typed.
        if (savedInstanceState == null) {
            // What the host app knows about its user fills in what the arguments leave out.
            val user = if (SkipSDKSettings.isSDKApplication()) SkipSDKSettings.config.skipSDKUser else null
            // The argument comes first, then the host user's name, then empty. With no argument
            // and no SDK user, the field starts blank.
            firstNameField?.setText(arguments?.getString("firstName") ?: user?.firstName ?: "")
            lastNameField?.setText(arguments?.getString("lastName") ?: user?.lastName ?: "")
            // The phone number never comes from the arguments, only from the host app's user.
            phoneNumberField?.setText(user?.phoneNumber ?: "")
        }

        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.createAccountButton)?.setOnClickListener {
            // The non-short-circuit and runs both checks, so both name fields show their error in
            // one tap. With &&, the last-name check would be skipped after a failing first name.
            val nameGiven = firstNameField.check(firstNameField.value.isNotEmpty(), getString(R.string.skip_mco_enter_name)) and
                lastNameField.check(lastNameField.value.isNotEmpty(), getString(R.string.skip_mco_enter_name))
            // Kept separate from the name checks so the phone field is always marked too, even
            // when a name is missing.
            val phoneGiven = phoneNumberField.check(isValidPhoneNumber(phoneNumberField.value), getString(R.string.skip_mco_enter_valid_phone))
            if (nameGiven && phoneGiven) {
                // Values are read again here, trimmed, at send time.
                onboardingViewModelSkip.createAccount(firstNameField.value, lastNameField.value, phoneNumberField.value)
            }
        }

        // No success callback is given, so this screen never navigates by itself.
        observeResult(onboardingViewModelSkip.pendingShopperResult, view.findViewById(R.id.loader))
    }
}
