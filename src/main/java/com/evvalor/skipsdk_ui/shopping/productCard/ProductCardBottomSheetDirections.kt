/*
 * Navigation actions from the product card. Each action that carries arguments builds them through
 * the target's Args class and its toBundle, so the keys always match what that target's fromBundle
 * reads. The out-of-stock action carries none; that sheet sends its choice back through saved
 * state.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.shopping.BundleNavDirections
import com.evvalor.skipsdk_ui.shopping.weighQueue.WeighQueueBottomSheetArgs
import model.SkipCartItem

class ProductCardBottomSheetDirections private constructor() {
  companion object {
    fun showOutOfStockPreferenceBottomSheet(): NavDirections =
      ActionOnlyNavDirections(R.id.showOutOfStockPreferenceBottomSheet)

    /**
     * Opens the weigh queue with the items and the edit flag, packed by WeighQueueBottomSheetArgs.
     */
    fun showWeighQueueFromProductCard(products: Array<SkipCartItem>, edit: Boolean): NavDirections =
      BundleNavDirections(R.id.showWeighQueueFromProductCard, WeighQueueBottomSheetArgs(products, edit).toBundle())

    /**
     * Passes the whole variety list. ProductCardModifierListBottomSheet shows every entry and
     * hands the same list to the card it opens.
     */
    fun showProductCardModifierListFromProductCard(modifierProducts: Array<SkipCartItem>): NavDirections =
      BundleNavDirections(R.id.showProductCardModifierListFromProductCard, ProductCardModifierListBottomSheetArgs(modifierProducts).toBundle())

    /**
     * Opens the additional-options sheet for one item. The function name follows the action id.
     */
    fun skipMcoSdkUiActionProductcardbottomsheetToProductcardadditionaloptionsbottomsheet(product: SkipCartItem): NavDirections =
      BundleNavDirections(
        R.id.skip_mco_sdk_ui_action_productcardbottomsheet_to_productcardadditionaloptionsbottomsheet,
        ProductCardAdditionalOptionsBottomSheetArgs(product).toBundle()
      )
  }
}
