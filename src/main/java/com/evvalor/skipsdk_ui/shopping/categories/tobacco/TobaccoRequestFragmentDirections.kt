/*
 * Navigation actions from the tobacco request screen. One opens the details form with no
 * arguments. The other opens a root category, passing the group under "category".
 */
package com.evvalor.skipsdk_ui.shopping.categories.tobacco

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.shopping.BundleNavDirections
import model.PLUObjectGroupSkip

class TobaccoRequestFragmentDirections private constructor() {
  companion object {
    fun showTobaccoRequestDetailsScreen(): NavDirections = ActionOnlyNavDirections(R.id.showTobaccoRequestDetailsScreen)

    fun showNewRootCategory(category: PLUObjectGroupSkip): NavDirections =
      BundleNavDirections(R.id.showNewRootCategory, bundleOf("category" to category))
  }
}
