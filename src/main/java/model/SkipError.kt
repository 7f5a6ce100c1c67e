/*
 * Base for parcelable errors; describeContents is 0 because none of them carries a file
 * descriptor.
 */
package model

import android.os.Parcelable

/**
 * An error shown by the error alert; each kind parcels its own fields.
 */
abstract class SkipError : Parcelable {
    override fun describeContents(): Int = 0
}
