/*
 * Shows an error as a bottom sheet dialog whose content comes entirely from the error passed in
 * the navigation arguments. onCreateView inflates the layout, then onViewCreated looks up the
 * title, the two message views and the button, and picks a setup method by the error's runtime
 * type. A general error fills all four views from its own fields. A network error takes its title
 * and button text from itself and its message from its nested response error. The button only
 * closes the sheet.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.hide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import model.GeneralSkipError
import model.NetworkSkipError
import model.ResponseErrorError
import model.ResponseErrorHelpPath
import model.ResponseErrorMessage
import model.ResponseErrorWithCode

class ErrorAlertSkip: BottomSheetDialogFragment() {
    private val args: ErrorAlertSkipArgs by navArgs()

    /**
     * These view references are nullable and are set only in onViewCreated, so every access uses a
     * safe call and does nothing if a lookup returned null.
     */
    private var errorTitle: TextView? = null
    private var errorMessage1: TextView? = null
    private var errorMessage2: TextView? = null
    private var errorButton: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_error_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        errorTitle = view.findViewById(R.id.errorTitle)
        errorMessage1 = view.findViewById(R.id.errorMessage1)
        errorMessage2 = view.findViewById(R.id.errorMessage2)
        errorButton = view.findViewById(R.id.errorButton)

        // Only these two subtypes are handled; any other error type leaves the views showing the
        // layout's own text, and the button still dismisses the sheet.
        when (val error = args.error) {
            is GeneralSkipError -> { setupForGeneralError(error) }
            is NetworkSkipError -> { setupForNetworkError(error) }
        }

        errorButton?.setOnClickListener {
            dismiss()
        }

    }

    private fun setupForGeneralError(error: GeneralSkipError) {
        errorTitle?.text = error.title
        errorMessage1?.text = error.message
        errorMessage2?.text = error.instructions
        errorButton?.text = error.button
    }

    private fun setupForNetworkError(error: NetworkSkipError) {
        // Three of the sub-error kinds show a single message and hide the second text view; only
        // ResponseErrorHelpPath fills that view, with its help text.
        when (val subError = error.error) {
            is ResponseErrorError -> {
                errorTitle?.text = error.title
                errorMessage1?.text = subError.message
                errorButton?.text = error.button
                errorMessage2?.hide()
            }
            is ResponseErrorMessage -> {
                errorTitle?.text = error.title
                errorMessage1?.text = subError.message
                errorButton?.text = error.button
                errorMessage2?.hide()
            }
            is ResponseErrorWithCode -> {
                errorTitle?.text = error.title
                errorMessage1?.text = subError.message
                errorMessage2?.hide()
                errorButton?.text = error.button
            }
            is ResponseErrorHelpPath -> {
                errorTitle?.text = error.title
                errorMessage1?.text = subError.message
                errorMessage2?.text = subError.help
                errorButton?.text = error.button
            }
        }
    }
}
