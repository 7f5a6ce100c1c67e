/*
 * String helpers: capitalizing words in the default locale, and random strings of letters and
 * digits.
 */
package com.evvalor.skipshopper.SkipSDK.helper

import java.util.Locale

/**
 * "ORGANIC gala APPLES" gives "Organic Gala Apples".
 */
fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word ->
        word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    }

private const val RANDOM_STRING_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

/**
 * A length of 0 or less gives an empty string.
 */
fun randomString(length: Int): String =
    (1..length).map { RANDOM_STRING_CHARACTERS.random() }.joinToString("")
