/*
 * First onboarding screen. Its continue button records the terms as accepted through the
 * activity-scoped SettingsViewModel, then picks the next screen. If a shopper is already signed
 * in, it stops without navigating. Otherwise, an SDK application with a configured skipSDKUser
 * goes to the collect-info explanation, and every other case goes to the startup screen.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel

/**
 * Start of onboarding: the shopper accepts the terms and goes on to sign in, or, in an app offering
 * Skip inside itself, to the SDK onboarding for its user.
 */
class OnboardingRouterFragment : Fragment() {
    private val settingsViewModel: SettingsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboarding_router, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.continueButton)?.setOnClickListener {
            // Runs before the shopper check, so acceptance is recorded on every tap, whichever
            // path follows.
            settingsViewModel.acceptTermsAndConditions()
            // A signed-in shopper moves on from the activity once the terms are accepted.
            if (SkipSDK.getShopper() != null) return@setOnClickListener
            // Both conditions must hold, so an SDK application without a configured user takes the
            // regular startup path.
            if (SkipSDKSettings.isSDKApplication() && SkipSDKSettings.config.skipSDKUser != null) {
                navigateSafe(R.id.sdkCollectInfoExplanationFragment)
            } else {
                navigateSafe(R.id.onboardingstartupfragmentskip)
            }
        }
    }
}
