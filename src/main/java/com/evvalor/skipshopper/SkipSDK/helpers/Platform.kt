/*
 * Reports host app and device details for the SDK, reading package data through
 * applicationContext. That context must be assigned before any call. While it is null, the version
 * name comes out empty (outside the SDK case) and the version code is -1.
 */
package com.evvalor.skipshopper.SkipSDK.helpers

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

object Platform {

    var applicationContext: Context? = null

    private val pInfo: PackageInfo? = applicationContext?.packageManager?.getPackageInfo(
        applicationContext?.packageName ?: "",
        0
    )

    /**
     * Also true when applicationContext is null, because a null package name is not in the list.
     */
    fun isSDKApplication(): Boolean =
        applicationContext?.packageName !in listOf("com.evvalor.skipshopper", "com.evvalor.skipshopper.beta")

    fun getAppVersionName(): String {
        // SDK hosts get the version name followed by their package name in parentheses.
        if (isSDKApplication()) {
            return "${applicationContext?.packageManager?.getPackageInfo(
                applicationContext?.packageName ?: "",
                0
            )?.versionName} (${applicationContext?.packageName})"
        }

        return applicationContext?.packageManager?.getPackageInfo(
            applicationContext?.packageName ?: "",
            0
        )?.versionName
            ?: ""
    }

    fun getAppVersionCode(): Int =
        applicationContext?.packageManager?.getPackageInfo(
            applicationContext?.packageName ?: "",
            0
        )?.versionCode
            ?: -1

    /**
     * Formats the device as manufacturer, model and API level in parentheses.
     */
    fun getDevice(): String = "${Build.MANUFACTURER} ${Build.MODEL} (${Build.VERSION.SDK_INT})"

    fun getOsName(): String = "android"
}
