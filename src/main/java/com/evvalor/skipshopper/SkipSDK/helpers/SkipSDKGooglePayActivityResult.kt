package com.evvalor.skipshopper.SkipSDK.helpers

import android.content.Intent

/**
 * The Google Pay activity result, handed on to the host app.
 */
data class SkipSDKGooglePayActivityResult(val resultCode: Int, val data: Intent?)
