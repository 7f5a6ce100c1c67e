/*
 * A sheet for the product passed in its arguments, titled with its description. The shopper enters
 * a price and requests a price check through the activity-scoped ShoppingViewModel. A valid entry
 * sends the request and closes the sheet. An invalid entry shakes the field and leaves the sheet
 * open.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.ShakeAnimation
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * More for a Scan & Go item: ask the store to check its price, suggesting the price seen.
 */
class ProductCardAdditionalOptionsBottomSheet : BottomSheetDialogFragment() {
    private val args: ProductCardAdditionalOptionsBottomSheetArgs by navArgs()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_product_card_additional_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.additionalOptionsTitle).text = args.product.description
        val priceField = view.findViewById<EditText>(R.id.suggestedPriceField)
        view.findViewById<Button>(R.id.requestPriceCheckButton).setOnClickListener {
            // Dollar signs and surrounding spaces are removed before parsing, so " $3.49 " becomes
            // 3.49. Text such as "3,49", "abc" or an empty field yields null.
            val price = priceField.text.toString().replace("$", "").trim().toDoubleOrNull()
            // Null and negative prices are refused, while zero is accepted.
            if (price == null || price < 0) {
                ShakeAnimation(priceField).start()
            } else {
                // The product is sent as it came in the arguments, together with the entered
                // price.
                shoppingViewModel.requestPriceCheck(args.product, price)
                findNavController().popBackStack()
            }
        }
    }
}
