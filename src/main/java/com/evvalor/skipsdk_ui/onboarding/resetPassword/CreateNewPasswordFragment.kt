/*
 * Last forgot-password screen. Each edit of the two password fields is fed into the
 * activity-scoped ResetPasswordViewModel. The view model emits an error per field and whether
 * saving is allowed, and three flows collected in the view lifecycle scope apply them to the
 * fields and the save button. Saving calls resetPassword with no arguments, so the email and code
 * must already sit in the same view model from the earlier steps.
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
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.afterTextChanged
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Forgot password, last step: the new password is set with the code and the shopper is signed in
 * with it; the SDK screen moves on from there.
 */
class CreateNewPasswordFragment : Fragment() {
    /**
     * The activity scope keeps what the earlier reset screens stored available here.
     */
    private val resetPasswordViewModel: ResetPasswordViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_create_new_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val passwordField = view.findViewById<EditText>(R.id.newPasswordField)
        val verifyField = view.findViewById<EditText>(R.id.verifyNewPasswordField)
        val saveButton = view.findViewById<Button>(R.id.saveButton)

        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        // Every change is forwarded, so the error and enable flows track the current text of both
        // fields.
        passwordField?.afterTextChanged { resetPasswordViewModel.onNewPasswordTextChanged(it) }
        verifyField?.afterTextChanged { resetPasswordViewModel.onNewPasswordVerifyTextChanged(it) }

        // Errors show only on fields that have text.
        resetPasswordViewModel.newPasswordFieldError.onEach {
            // A value arriving while the field is blank leaves the field's current error as it
            // was.
            if (!passwordField?.text.isNullOrBlank()) passwordField?.error = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        resetPasswordViewModel.newPasswordVerifyFieldError.onEach {
            if (!verifyField?.text.isNullOrBlank()) verifyField?.error = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // The button state comes only from this flow. Until its first value arrives, the button
        // keeps the layout's initial state.
        resetPasswordViewModel.newPasswordSubmitEnabled.onEach {
            saveButton?.isEnabled = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        saveButton?.setOnClickListener { resetPasswordViewModel.resetPassword() }
        // No success callback is given, so this screen never navigates by itself.
        observeResult(resetPasswordViewModel.resetPasswordResult, view.findViewById(R.id.loader))
    }
}
