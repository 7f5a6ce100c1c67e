/*
 * Help screen whose only behaviour is a back link.
 */
package com.evvalor.skipsdk_ui.onboarding.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R

/**
 * How to sign in or get back into an account.
 */
class OnboardingHelpFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboarding_help, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pops the back stack, returning to whichever screen opened help through the graph-wide
        // help action.
        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
    }
}
