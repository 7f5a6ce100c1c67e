/*
 * Does its work in onCreate alone: it stores the application context in
 * Platform.applicationContext and returns true to report a successful start. Every data method
 * answers with null or zero rows.
 */
package com.evvalor.skipsdk_ui

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import com.evvalor.skipshopper.SkipSDK.helpers.Platform

/**
 * Started by Android with the host app, before any of its code runs: gives the SDK its application
 * context, so that a call such as logoutSkip() reaches the local store before any launch. Serves no data.
 */
class SkipSDKContextProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    // A null provider context leaves Platform.applicationContext null.
    Platform.applicationContext = context?.applicationContext
    return true
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
