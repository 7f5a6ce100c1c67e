/*
 * Shown when account creation finds an existing account for the email passed in "email". It offers
 * three ways on: the password login screen with that email, a reset code requested through the
 * activity-scoped reset-password view model, or the onboarding router to start again. The reset
 * request's result is observed here, and the code-entry screen opens with the same email once it
 * arrives.
 */
package com.evvalor.skipsdk_ui.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel

/**
 * SDK onboarding found a Skip account for the user's email: log in to it with its password, get a
 * reset code to set a new one, or start over.
 */
class WelcomeBackSDKOnboardingFragment : Fragment() {
    /**
     * Activity-scoped, so the reset-code request's state outlives this screen.
     */
    private val resetPasswordViewModel: ResetPasswordViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_welcome_back_sdk_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once and reused by the greeting and every action below, so they all refer to the
        // same email.
        val email = arguments?.getString("email") ?: ""
        view.findViewById<TextView>(R.id.welcomeBackText)?.text = getString(R.string.skip_mco_welcome_back_text, email)

        view.findViewById<Button>(R.id.logInWithPasswordButton)?.setOnClickListener {
            navigateSafe(WelcomeBackSDKOnboardingFragmentDirections.showSDKLoginWithPasswordScreen(email))
        }
        view.findViewById<TextView>(R.id.forgotPassword)?.setOnClickListener {
            // Only starts the request; navigation waits for the result observed below.
            resetPasswordViewModel.requestResetCode(email)
        }
        view.findViewById<TextView>(R.id.notYouText)?.setOnClickListener {
            navigateSafe(WelcomeBackSDKOnboardingFragmentDirections.showOnboardingRouterScreen())
        }

        // The block runs on the request's result, not on the tap, so the code-entry screen opens
        // only after the request has gone through observeResult.
        observeResult(resetPasswordViewModel.resetCodeRequest, view.findViewById(R.id.loader)) {
            navigateSafe(WelcomeBackSDKOnboardingFragmentDirections.showResetPasswordEnterCodeScreen(email))
        }
    }
}
