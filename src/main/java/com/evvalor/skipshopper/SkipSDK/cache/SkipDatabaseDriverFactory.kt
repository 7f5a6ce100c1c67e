/*
 * Builds the SQLDelight Android driver for the SDK schema on the file SkipSDKDatabase.db; a null
 * application context throws NullPointerException at the !!.
 */
package com.evvalor.skipshopper.SkipSDK.cache

import com.evvalor.skipshopper.SkipSDK.helpers.Platform
import com.evvalor.skipshopper.cache.SkipSDKDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

/**
 * Opens the SDK's SQLite file in the host app; Platform.applicationContext must be set first.
 */
object SkipDatabaseDriverFactory {
    fun createDriver(): SqlDriver =
        AndroidSqliteDriver(SkipSDKDatabase.Schema, Platform.applicationContext!!, "SkipSDKDatabase.db")
}
