package com.evvalor.skipshopper.SkipSDK.helpers

/**
 * The models' parcel type; on Android it is Parcelable itself.
 */
typealias AndroidParcel = android.os.Parcelable
