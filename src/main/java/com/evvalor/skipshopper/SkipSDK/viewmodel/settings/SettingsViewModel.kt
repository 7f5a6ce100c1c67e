/*
 * Keeps whether the terms were accepted in private shared preferences and mirrors it in a state
 * flow that screens can observe or read at once. Accepting writes storage first, then the flow,
 * and nothing here sets the flag back to false.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.settings

import android.content.Context
import com.evvalor.skipshopper.SkipSDK.helpers.Platform
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the shopper accepted the terms and conditions; kept on the device, so it is asked once.
 */
class SettingsViewModel : SkipBaseViewModel() {
    /**
     * Null without an application context; the flag then starts false and an acceptance lasts only
     * in memory.
     */
    private val preferences = Platform.applicationContext?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private val _tacAccepted = MutableStateFlow(preferences?.getBoolean(TERMS_ACCEPTED_KEY, false) ?: false)
    val tacAccepted: CFlow<Boolean> = _tacAccepted.asCommonFlow()

    val termsAndConditionsAccepted: Boolean
        get() = _tacAccepted.value

    fun acceptTermsAndConditions() {
        preferences?.edit()?.putBoolean(TERMS_ACCEPTED_KEY, true)?.apply()
        _tacAccepted.value = true
    }

    private companion object {
        const val PREFERENCES_NAME = "skip_sdk_settings"
        const val TERMS_ACCEPTED_KEY = "terms_and_conditions_accepted"
    }
}
