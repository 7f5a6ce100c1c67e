/*
 * EditText helpers the onboarding forms use to flag invalid fields and read trimmed input.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.widget.EditText

/**
 * Shows the error on the field when the check fails; true when it passes.
 */
internal fun EditText?.check(valid: Boolean, error: String): Boolean {
    this?.error = if (valid) null else error
    return valid
}

/**
 * A null field or null text reads as an empty string, and " ab " reads as "ab".
 */
internal val EditText?.value: String
    get() = this?.text?.toString()?.trim() ?: ""
