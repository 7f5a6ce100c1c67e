/*
 * A dialog that asks the shopper to confirm signing out. Confirming calls into SkipUISDK;
 * cancelling just pops the dialog.
 */
package com.evvalor.skipsdk_ui.menu.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK

/**
 * Asks the shopper to confirm signing out. Signing out closes the SDK and logs out of Skip.
 */
class SignOutAlertFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sign_out_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.signOutButton)?.setOnClickListener {
            // Exits the SDK before logging out of Skip, and does not pop the dialog itself.
            SkipUISDK.exitSkip(false)
            SkipUISDK.logoutOfSkip()
        }
        view.findViewById<Button>(R.id.cancelSignOutButton)?.setOnClickListener {
            // Cancel only removes the dialog and leaves the session untouched.
            findNavController().popBackStack()
        }
    }
}
