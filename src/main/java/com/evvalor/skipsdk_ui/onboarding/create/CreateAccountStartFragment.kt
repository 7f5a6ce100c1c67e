/*
 * Entry to account creation: a back link, and one button that moves on to the first
 * account-details step.
 */
package com.evvalor.skipsdk_ui.onboarding.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe

/**
 * Start of creating an account: sign up with an email and password.
 */
class CreateAccountStartFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_create_account_start, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pops this screen off the navigation stack instead of going to a fixed destination.
        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.signUpWithEmailButton)?.setOnClickListener {
            // Navigates by destination id with no arguments, so nothing is handed on to step 1
            // from here.
            navigateSafe(R.id.newAccountDetailsStep1FragmentSkip)
        }
    }
}
