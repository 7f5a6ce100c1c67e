package com.evvalor.skipshopper.SkipSDK.helpers

import java.util.Locale

/**
 * 2.345f.toString(1) gives "2.3".
 */
fun Float.toString(decimals: Int): String = String.format(Locale.US, "%.${decimals}f", this)
