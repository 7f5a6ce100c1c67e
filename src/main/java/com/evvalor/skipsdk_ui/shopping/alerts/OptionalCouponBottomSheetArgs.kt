/*
 * Carries the offered coupon to the optional-coupon sheet as a Parcelable under "coupon".
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCoupon

data class OptionalCouponBottomSheetArgs(
  val coupon: SkipCoupon
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelable("coupon", this.coupon)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OptionalCouponBottomSheetArgs {
      // Set before reading so the parcelled coupon's class can be found.
      bundle.classLoader = OptionalCouponBottomSheetArgs::class.java.classLoader
      // A missing or null coupon throws rather than opening the sheet empty.
      val coupon = bundle.getParcelable<SkipCoupon>("coupon")
        ?: throw IllegalArgumentException("Required argument \"coupon\" is missing or null")
      return OptionalCouponBottomSheetArgs(coupon)
    }
  }
}
