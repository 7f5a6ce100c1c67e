/*
 * Extension forms that delegate to todaysHours and isOpen in StoreHours.kt, so callers can write
 * hours.isOpen.
 */
package com.evvalor.skipshopper.SkipSDK.helper

import model.SkipHours
import model.SkipStoreHours

// The extension forms of todaysHours and isOpen live in this file: in the same file as the
// functions they would have the same JVM signature.

fun SkipStoreHours?.todaysHours(): SkipHours? = todaysHours(this)

val SkipHours?.isOpen: Boolean
    get() = isOpen(this)
