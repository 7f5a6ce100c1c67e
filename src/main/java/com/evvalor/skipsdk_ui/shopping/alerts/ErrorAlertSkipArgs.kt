/*
 * Holds the navigation argument for the error sheet and converts it to and from a Bundle under the
 * key "error". toBundle stores the value as Parcelable or Serializable, depending on which
 * interface the SkipError class implements. fromBundle reads it back and throws
 * IllegalArgumentException when the key is missing or holds null.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import model.SkipError

data class ErrorAlertSkipArgs(
  val error: SkipError
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the declared SkipError class, not on the instance, so the same branch
    // applies to every value; if the class implements both interfaces, Parcelable is used.
    if (Parcelable::class.java.isAssignableFrom(SkipError::class.java)) {
      result.putParcelable("error", this.error as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SkipError::class.java)) {
      result.putSerializable("error", this.error as Serializable)
    } else {
      throw UnsupportedOperationException(SkipError::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ErrorAlertSkipArgs {
      // Setting the class loader lets the Bundle create this module's classes when it unparcels
      // the stored error.
      bundle.classLoader = ErrorAlertSkipArgs::class.java.classLoader
      val __error : SkipError?
      if (bundle.containsKey("error")) {
        if (Parcelable::class.java.isAssignableFrom(SkipError::class.java) ||
            Serializable::class.java.isAssignableFrom(SkipError::class.java)) {
          __error = bundle.get("error") as SkipError?
        } else {
          throw UnsupportedOperationException(SkipError::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if(__error == null) {
          throw IllegalArgumentException("Argument \"error\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"error\" is missing and does not have an android:defaultValue")
      }
      return ErrorAlertSkipArgs(__error)
    }
  }
}
