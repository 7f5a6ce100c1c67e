package com.evvalor.skipsdk_ui.onboarding.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import com.google.android.material.textfield.TextInputLayout
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.afterTextChanged
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.onboarding.custom.OnboardingHeaderLayout
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helper.randomString
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NewAccountDetailsStep1Fragment : Fragment() {

    // Hoist all of our fragment views.
    private var emailFieldInput: TextInputLayout? = null
    private var verifyEmailInput: TextInputLayout? = null
    private var emailField: EditText? = null
    private var verifyEmailField: EditText? = null
    private var passwordInput: TextInputLayout? = null
    private var verifyPasswordInput: TextInputLayout? = null
    private var passwordField: EditText? = null
    private var verifyPasswordField: EditText? = null
    private var headerLayout: OnboardingHeaderLayout? = null
    private var nextButton: Button? = null
    // Set once this step has been shown, so coming back to it from step 2 doesn't move on again.
    private var shown = false

    // View model shared across the onboarding navigation graph.
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(R.id.onboarding_graph)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_new_account_step_1,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nextButton = view.findViewById(R.id.nextButton)
        emailField = view.findViewById(R.id.emailField)
        verifyEmailField = view.findViewById(R.id.verifyEmailField)
        passwordField = view.findViewById(R.id.passwordTextField)
        verifyPasswordField = view.findViewById(R.id.verifyPasswordField)
        passwordInput = view.findViewById(R.id.passwordInput)
        verifyPasswordInput = view.findViewById(R.id.verifyPasswordInput)
        emailFieldInput = view.findViewById(R.id.emailInput)
        verifyEmailInput = view.findViewById(R.id.verifyEmailInput)
        headerLayout = view.findViewById(R.id.headerLayout)

        initializeEmailField()
        initializeEmailVerifyField()
        initializePasswordField()
        initializePasswordVerifyField()
        initializeNextButton()
        initializeFieldChangeListeners()
        initializeNextButtonListener()

        // If this is the SDK, we've got some conditional experiences.
        if (SkipSDKSettings.isSDKApplication()) {
            maybeInitializeSDKArgs()
        } else {
            maybeInitializeExistingFields()
        }

    }

    // For a case where we're doing an SDK integration: hide the password fields and fill them with a random password.
    private fun maybeInitializeSDKArgs() {
        // Falls back to the non-SDK behaviour when called outside an SDK application.
        if (!SkipSDKSettings.isSDKApplication()) {
            maybeInitializeExistingFields()
            return
        }

        headerLayout?.removeSDKInfo()
        passwordInput?.hide()
        verifyPasswordInput?.hide()

        // Create an SDK random token.
        val randomPassword = randomString(OnboardingViewModelSkip.SDK_PASSWORD_LENGTH)
        passwordField?.setText(randomPassword)
        verifyPasswordField?.setText(randomPassword)

        // If the developer has set an e-mail, we'll prepopulate.
        SkipSDKSettings.config.skipSDKUser?.email?.let {
            emailField?.setText(it)
            verifyEmailField?.setText(it)
        } ?: run {
            emailField?.setText("")
            verifyEmailField?.setText("")
        }

        // Easiest way to initialize all of our view model objects for this flow, as well as handle being passed in an email.
        if ((emailField?.text?.length ?: 0) > 0) {
            nextButton?.performClick()
        }
    }

    // When we return back to this fragment, go ahead and re-populate what we had previously.
    private fun maybeInitializeExistingFields() {
        // The view model is scoped to the onboarding graph, so the email typed earlier is still
        // there when the user returns to this fragment.
        emailField?.setText(onboardingViewModelSkip.email)
        verifyEmailField?.setText(onboardingViewModelSkip.email)

        // Easiest way to initialize all of our view model objects for this flow, as well as handle being passed in an email.
        if ((emailField?.text?.length ?: 0) > 0 && !shown) {
            nextButton?.performClick()
        }
        shown = true
    }

    private fun initializeFieldChangeListeners() {
        // Whenever any of the email/password fields have changed, notify our view model.
        emailField?.afterTextChanged {
            onboardingViewModelSkip.emailFieldTextChanged(it)
        }
        verifyEmailField?.afterTextChanged {
            onboardingViewModelSkip.emailVerifyFieldTextChanged(it)
        }
        passwordField?.afterTextChanged {
            onboardingViewModelSkip.passwordFieldTextChanged(it)
        }
        verifyPasswordField?.afterTextChanged {
            onboardingViewModelSkip.passwordVerifyTextChanged(it)
        }
    }

    // Show the email field error only once the field has some text.
    private fun initializeEmailField() {
        // Collected in the view lifecycle scope, so the collector stops when the view is destroyed
        // and a recreated view starts a new one. While the field is blank, no new error is
        // applied.
        onboardingViewModelSkip.emailFieldError
            .onEach {
                if (!emailField?.text.isNullOrBlank())
                    emailFieldInput?.error = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeEmailVerifyField() {
        onboardingViewModelSkip.emailVerifyFieldError
            .onEach {
                if (!verifyEmailField?.text.isNullOrBlank())
                    verifyEmailInput?.error = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializePasswordField() {
        onboardingViewModelSkip.passwordFieldError
            .onEach {
                if (!passwordField?.text.isNullOrBlank())
                    passwordInput?.error = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializePasswordVerifyField() {
        onboardingViewModelSkip.passwordVerifyFieldError
            .onEach {
                if (!verifyPasswordField?.text.isNullOrBlank())
                    verifyPasswordInput?.error = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun setPassedInEmail(email: String) {
        emailField?.setText(email)
        verifyEmailField?.setText(email)
    }

    private fun disableEmailEditing() {
        emailField?.clearFocus()
        emailField?.isFocusable = false
        emailField?.isEnabled = false
    }

    private fun disableEmailVerificationEditing() {
        verifyEmailField?.clearFocus()
        verifyEmailField?.isFocusable = false
        verifyEmailField?.isEnabled = false
    }

    private fun enableEmailEditing() {
        emailField?.isFocusable = true
        emailField?.isEnabled = true
    }

    private fun enableEmailVerificationEditing() {
        verifyEmailField?.isFocusable = true
        verifyEmailField?.isEnabled = true
    }

    /** Observe from our view model when we can submit, and go ahead and enable / disable this
     *  button.
     */
    private fun initializeNextButtonListener() {
        // Clickable, enabled and background colour always change together, so the button never
        // looks enabled while it is disabled.
        onboardingViewModelSkip.emailPasswordSubmitEnabled
            .onEach {
                if (it) {
                    nextButton?.isClickable = true
                    nextButton?.isEnabled = true
                    // context is null once the fragment is detached. The colour change is then
                    // skipped, but the enabled state still changes.
                    context?.let { ctx ->
                        nextButton?.setBackgroundColor(
                            getColorCompat(
                                ctx,
                                R.color.skip_mco_color_on_primary
                            )
                        )
                    }
                } else {
                    nextButton?.isClickable = false
                    nextButton?.isEnabled = false
                    context?.let { ctx ->
                        nextButton?.setBackgroundColor(
                            getColorCompat(
                                ctx,
                                R.color.skip_mco_unselected_on_primary
                            )
                        )
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeNextButton() {
        nextButton?.setOnClickListener {
            navigateSafe(
                NewAccountDetailsStep1FragmentDirections
                    .actionNewAccountDetailsStep1FragmentSkipToNewAccountDetailsStep2FragmentSkip(
                        null,
                        null
                    )
            )
        }
    }
}
