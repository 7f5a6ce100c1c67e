/*
 * Formats amounts as US dollar text with two decimals and the minus before the sign. The String
 * forms strip "$" and commas first, so "$1,234.5" gives "$1234.50".
 */
package com.evvalor.skipshopper.SkipSDK.helper

import java.util.Locale

/**
 * 1.5 gives "$1.50" and -2.0 gives "-$2.00".
 */
fun makeValidCurrency(amount: Double): String =
    if (amount < 0) "-$" + String.format(Locale.US, "%.2f", -amount)
    else "$" + String.format(Locale.US, "%.2f", amount)

/**
 * Amounts arrive as text ("1.5", "$1.50"); text that is not a number gives "$0.00".
 */
fun makeValidCurrency(amount: String): String =
    makeValidCurrency(amount.replace("$", "").replace(",", "").trim().toDoubleOrNull() ?: 0.0)

/**
 * Renamed on the JVM because this extension would compile to the same static signature as
 * makeValidCurrency(Double).
 */
@JvmName("makeValidCurrencyOf")
fun Double.makeValidCurrency(): String = makeValidCurrency(this)

@JvmName("makeValidCurrencyOf")
fun String.makeValidCurrency(): String = makeValidCurrency(this)
