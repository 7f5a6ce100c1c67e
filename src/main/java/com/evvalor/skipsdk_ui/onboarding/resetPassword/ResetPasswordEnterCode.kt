/*
 * Shows the screen where the user types the password-reset code, using a reset view model shared
 * across the activity. onViewCreated looks up the views, takes an optional email argument and then
 * runs the setup steps. Typed text goes to the view model. The view model's error and
 * submit-enabled flows set the field error and the Next button state, and are collected only while
 * the view lives. Next stores the code and opens the create-password screen. The "didn't receive"
 * link first shows instructions, then on a later tap opens the still-no-code screen.
 */
package com.evvalor.skipsdk_ui.onboarding.resetPassword

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.afterTextChanged
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ResetPasswordEnterCode : Fragment() {
    /**
     * activityViewModels gives every fragment in the same activity one instance, so the email and
     * the code set here stay visible to the later reset screens.
     */
    private val resetPasswordViewModel: ResetPasswordViewModel by activityViewModels()
    /**
     * View references stay null until onViewCreated assigns them, so every use goes through a safe
     * call.
     */
    private var weSentAResetCodeText: TextView? = null
    private var codeHasntArrivedInstructions: TextView? = null
    private var didntReceiveCodeText: TextView? = null
    private var codeTextField: EditText? = null
    private var nextButton: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reset_password_enter_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weSentAResetCodeText = view.findViewById(R.id.weSentAResetCodeText)
        codeHasntArrivedInstructions = view.findViewById(R.id.codeHasntArrivedInstructions)
        didntReceiveCodeText = view.findViewById(R.id.didntReceiveCode)
        nextButton = view.findViewById(R.id.nextButton)
        codeTextField = view.findViewById(R.id.codeTextField)
        // The email the code went to, when the screen opening this one passes it.
        arguments?.getString("email")?.let { resetPasswordViewModel.email = it }

        // This must run after the email argument is applied, because it reads
        // resetPasswordViewModel.email.
        initializeCodeSentText()
        initializeDidntReceiveCodeText()
        initializeNextButton()
        initializeCodeTextListener()
        initializeSubmitButtonListener()
    }

    private fun initializeCodeSentText() {
        val boldedPartOfText = SpannableStringBuilder(resetPasswordViewModel.email)
        // The span covers the whole email, for example 0 to 15 for a 15-character address. The
        // exclusive flags keep text added at either end from turning bold.
        boldedPartOfText.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            boldedPartOfText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        weSentAResetCodeText?.text = TextUtils.concat(
            getString(
                R.string.skip_mco_we_sent_a_reset_code_to_your_email
            ),
            " ", boldedPartOfText
        )
    }

    private fun initializeDidntReceiveCodeText() {
        // ORing keeps the view's existing paint flags and adds the underline.
        didntReceiveCodeText?.paintFlags =
            didntReceiveCodeText?.paintFlags?.or(Paint.UNDERLINE_TEXT_FLAG) ?: Paint.UNDERLINE_TEXT_FLAG
        // The first tap reveals the instructions and swaps in a new listener, so a second tap
        // navigates instead.
        didntReceiveCodeText?.setOnClickListener {
            codeHasntArrivedInstructions?.show()
            setupStillNoCodeText()
        }
    }

    private fun initializeCodeTextListener() {
        codeTextField?.afterTextChanged {
            resetPasswordViewModel.onCodeTextChanged(it)
        }

        resetPasswordViewModel.resetCodeFieldError.onEach {
            // The error shows only when the field holds text, so an empty field carries no error
            // mark.
            if (codeTextField?.text?.isBlank() == false) {
                codeTextField?.error = it
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initializeSubmitButtonListener() {
        // Each emitted value either enables the button or disables it. The background colour is
        // set only while a context is available.
        resetPasswordViewModel.resetCodeSubmitEnabled.onEach {
            if (it) {
                nextButton?.isClickable = true
                nextButton?.isEnabled = true
                val enabledColor = context?.getColorCompat(R.color.skip_mco_color_on_primary)
                if (enabledColor != null) {
                    nextButton?.setBackgroundColor(enabledColor)
                }
            } else {
                nextButton?.isClickable = false
                nextButton?.isEnabled = false
                val disabledColor = context?.getColorCompat(R.color.skip_mco_unselected_on_primary)
                if (disabledColor != null) {
                    nextButton?.setBackgroundColor(disabledColor)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun setupStillNoCodeText() {
        // This replaces both the link text and its click listener. The instructions revealed
        // earlier stay visible.
        didntReceiveCodeText?.text = getString(R.string.skip_mco_still_no_code)
        didntReceiveCodeText?.setOnClickListener {
            navigateSafe(
                ResetPasswordEnterCodeDirections.showResetPasswordStillNoCodeScreen()
            )
        }
    }

    private fun initializeNextButton() {
        nextButton?.setOnClickListener {
            // The code is saved to the shared view model before navigation, so the create-password
            // screen can read it.
            resetPasswordViewModel.setCode(codeTextField?.text.toString())
            navigateSafe(ResetPasswordEnterCodeDirections.showCreateNewPasswordScreen())
        }
    }
}
