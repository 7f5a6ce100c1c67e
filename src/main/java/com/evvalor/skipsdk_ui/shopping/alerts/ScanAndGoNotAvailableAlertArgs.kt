/*
 * Navigation arguments for the Scan & Go not-available alert, holding one store; fromBundle hands
 * the bundle and this class to storeFromBundle to rebuild it.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import androidx.navigation.NavArgs
import com.evvalor.skipsdk_ui.map.storeFromBundle
import model.SkipStore

data class ScanAndGoNotAvailableAlertArgs(val store: SkipStore) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle) = ScanAndGoNotAvailableAlertArgs(storeFromBundle(bundle, ScanAndGoNotAvailableAlertArgs::class.java))
  }
}
