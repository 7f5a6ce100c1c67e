package model

import com.evvalor.skipshopper.SkipSDK.helpers.AndroidParcel

/**
 * An error shown by the error alert; each kind parcels its own fields.
 */
abstract class SkipError : AndroidParcel {
    override fun describeContents(): Int = 0
}
