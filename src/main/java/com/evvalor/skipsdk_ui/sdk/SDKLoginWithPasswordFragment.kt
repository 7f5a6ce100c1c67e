/*
 * Signs the user in to an existing account. The email comes prefilled from the "email" argument,
 * Log in hands the email and password to the activity-scoped login view model, and the login
 * result is passed with the loader to observeResult. Back simply pops this screen.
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
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipsdk_ui.onboarding.value
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.LoginViewModel

/**
 * Log in to the existing Skip account of the user's email; the SDK screen moves on once signed in.
 */
class SDKLoginWithPasswordFragment : Fragment() {
    /**
     * Activity-scoped, so the login result outlives this screen and is shared with any other
     * screen of the activity using this view model.
     */
    private val loginViewModel: LoginViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sdk_login_with_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emailField = view.findViewById<EditText>(R.id.emailTextField)
        val passwordField = view.findViewById<EditText>(R.id.passwordTextField)
        // Prefilled only on first creation, so a restored screen keeps the user's edits.
        if (savedInstanceState == null) emailField?.setText(arguments?.getString("email") ?: "")

        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.logInButton)?.setOnClickListener {
            // No check is made here before the request; the password is passed exactly as typed,
            // untrimmed.
            loginViewModel.login(emailField.value, passwordField?.text.toString())
        }
        observeResult(loginViewModel.loginResult, view.findViewById(R.id.loader))
    }
}
