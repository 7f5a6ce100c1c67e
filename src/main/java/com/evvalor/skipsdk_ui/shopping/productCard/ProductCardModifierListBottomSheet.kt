/*
 * A sheet that lists each variety from its arguments as a button showing the variety's label and
 * price. Choosing one closes the open product card and opens a new card for that variety. The new
 * card gets the full variety list again and edit set to false.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The varieties of a product; choosing one opens its product card instead.
 */
class ProductCardModifierListBottomSheet : BottomSheetDialogFragment() {
    private val args: ProductCardModifierListBottomSheetArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_product_card_modifier_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.modifierListLayout)
        // Buttons are added in array order. An empty array leaves the list empty.
        args.modifierProducts.forEach { product ->
            list.addView(Button(requireContext()).apply {
                // A blank modifierDescription falls back to the item's description. The price is
                // formatted by makeValidCurrency, and the two values fill skip_mco_modifier_row.
                text = getString(R.string.skip_mco_modifier_row, product.modifierDescription.ifBlank { product.description }, makeValidCurrency(product.price))
                setOnClickListener { varietySelected(product) }
            })
        }
    }

    private fun varietySelected(product: model.SkipCartItem) {
        val navController = findNavController()
        // The card of the other variety replaces the open one.
        if (!navController.popBackStack(R.id.productcardbottomsheet, true)) navController.popBackStack()
        // The new card always opens with edit false, whatever the replaced card had.
        navController.navigate(MainNavGraphSkipSdkDirections.showProductCard(product, args.modifierProducts, false))
    }
}
