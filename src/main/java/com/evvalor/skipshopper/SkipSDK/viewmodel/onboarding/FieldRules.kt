/*
 * Pure checks and messages for the sign-up and login fields, used by the onboarding view models.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding

private val EMAIL_PATTERN = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

const val MINIMUM_PASSWORD_LENGTH = 8

const val PASSWORD_TOO_SHORT = "Use at least $MINIMUM_PASSWORD_LENGTH characters"

const val PASSWORDS_DO_NOT_MATCH = "The passwords don't match"

/**
 * Reset and sign-up codes are six digits.
 */
const val CODE_LENGTH = 6

fun isValidEmail(email: String): Boolean = EMAIL_PATTERN.matches(email.trim())

fun isValidPassword(password: String): Boolean = password.length >= MINIMUM_PASSWORD_LENGTH && password.isNotBlank()

fun isValidCode(code: String): Boolean = code.length == CODE_LENGTH && code.all { it.isDigit() }

/**
 * Ten to fifteen digits, ignoring spaces, dashes, dots, brackets and a leading +.
 */
fun isValidPhoneNumber(phoneNumber: String): Boolean {
    // For example, +1 (555) 123-4567 becomes 15551234567, which is eleven digits, so it passes.
    val digits = phoneNumber.trim().removePrefix("+").filterNot { it in " -.()" }
    return digits.length in 10..15 && digits.all { it.isDigit() }
}
