/*
 * Gives the screens SkipSDK.shopper, read once when the view model is built.
 */
package com.evvalor.skipshopper.SkipSDK

import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import model.SkipShopper

/**
 * The signed-in shopper for the screens; null while nobody is signed in.
 */
class SkipViewModel : SkipBaseViewModel() {
    val shopper: CFlow<SkipShopper?> = SkipSDK.shopper
}
