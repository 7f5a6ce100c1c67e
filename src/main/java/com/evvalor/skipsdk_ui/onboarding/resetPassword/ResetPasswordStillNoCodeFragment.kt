/*
 * Screen for a reset code that never arrived, sharing the activity-scoped ResetPasswordViewModel
 * with the other reset screens. It shows the view model's email once, requests another code for
 * that same email, and pops back through the callback given to observeResult for resetCodeRequest.
 */
package com.evvalor.skipsdk_ui.onboarding.resetPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel

/**
 * The reset code didn't arrive: shows the email it went to and sends a new one, then goes back to
 * entering the code.
 */
class ResetPasswordStillNoCodeFragment : Fragment() {
    private val resetPasswordViewModel: ResetPasswordViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reset_password_still_no_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once when the view is created; later changes to email are not reflected.
        view.findViewById<TextView>(R.id.emailText)?.text = resetPasswordViewModel.email
        view.findViewById<TextView>(R.id.backText)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.sendNewCodeButton)?.setOnClickListener {
            // Reuses the stored email, so the address cannot be changed on this screen.
            resetPasswordViewModel.requestResetCode(resetPasswordViewModel.email)
        }

        // ResetPasswordEnterEmailFragment observes the same resetCodeRequest. Here the callback
        // pops back to the previous screen instead of opening the code screen.
        observeResult(resetPasswordViewModel.resetCodeRequest, view.findViewById(R.id.loader)) {
            findNavController().popBackStack()
        }
    }
}
