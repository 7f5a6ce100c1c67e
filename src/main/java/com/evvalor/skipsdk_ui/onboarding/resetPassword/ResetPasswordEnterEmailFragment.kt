/*
 * First forgot-password screen. It validates the email with the view model's canRequestResetCode,
 * then asks for a reset code. Through the callback given to observeResult for resetCodeRequest, it
 * moves to the enter-code screen, passing the email held by the activity-scoped view model.
 */
package com.evvalor.skipsdk_ui.onboarding.resetPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.onboarding.check
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipsdk_ui.onboarding.value
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel

/**
 * Forgot password, first step: the email (filled in from the login screen) gets a reset code.
 */
class ResetPasswordEnterEmailFragment : Fragment() {
    private val resetPasswordViewModel: ResetPasswordViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reset_password_enter_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emailField = view.findViewById<EditText>(R.id.emailTextField)
        // Prefilled only on first creation, so edits survive recreation. A missing argument gives
        // an empty field.
        if (savedInstanceState == null) emailField?.setText(arguments?.getString("email") ?: "")

        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.sendCodeButton)?.setOnClickListener {
            // check shows the invalid-email message when canRequestResetCode is false and clears
            // it otherwise. Only a passing, trimmed email is sent.
            if (emailField.check(resetPasswordViewModel.canRequestResetCode(emailField.value), getString(R.string.skip_mco_enter_valid_email))) {
                resetPasswordViewModel.requestResetCode(emailField.value)
            }
        }

        observeResult(resetPasswordViewModel.resetCodeRequest, view.findViewById(R.id.loader)) {
            // The email passed on is the view model's email property, not the field's current
            // text.
            navigateSafe(R.id.resetPasswordEnterCode, Bundle().apply { putString("email", resetPasswordViewModel.email) })
        }
    }
}
