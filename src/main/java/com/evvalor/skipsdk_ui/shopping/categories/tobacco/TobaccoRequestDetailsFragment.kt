/*
 * A form for a tobacco request. It reads the chosen type and its options from a
 * TobaccoRequestViewModel shared at activity level, so the choice made on the earlier tobacco
 * screen is seen here. The title and both spinners follow the view model's flows for as long as
 * the view lives. Send passes the selected brand and quantity to requestTobacco. observeResult is
 * given requestingTobacco and the loader, and its block leaves the tobacco screens and opens the
 * sent-to-clerk confirmation.
 */
package com.evvalor.skipsdk_ui.shopping.categories.tobacco

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories.TobaccoRequestViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The brand and quantity of the tobacco kind chosen, sent to the clerk.
 */
class TobaccoRequestDetailsFragment : Fragment() {
    /**
     * Activity-scoped, so this is the same instance that the previous tobacco screen wrote its
     * selection into.
     */
    private val tobaccoRequestViewModel: TobaccoRequestViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tobacco_request_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleText = view.findViewById<TextView>(R.id.tobaccoTypeTitle)
        val brandSpinner = view.findViewById<Spinner>(R.id.tobaccoBrandSpinner)
        val quantitySpinner = view.findViewById<Spinner>(R.id.tobaccoQuantitySpinner)
        val sendButton = view.findViewById<Button>(R.id.sendTobaccoRequestButton)
        val loader = view.findViewById<LoaderSkip>(R.id.loader)

        // launchIn on the view lifecycle scope stops collecting when the view is destroyed, so no
        // emission reaches a dead view.
        tobaccoRequestViewModel.selectedTobaccoType.onEach { titleText.text = it?.name?.capitalizeWords() }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Each emission rebuilds both adapters, which resets both spinners to their first entry.
        // Null options give empty spinners.
        tobaccoRequestViewModel.selectedTobaccoOptions.onEach { options ->
            brandSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, options?.brands.orEmpty())
            quantitySpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, options?.quantity.orEmpty())
            // Send stays disabled until options exist. The spinners can still be empty if the
            // options carry empty lists.
            sendButton.isEnabled = options != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        sendButton.setOnClickListener {
            // An empty spinner has no selected item, and in that case an empty string is sent in
            // its place.
            tobaccoRequestViewModel.requestTobacco(brandSpinner.selectedItem?.toString() ?: "", quantitySpinner.selectedItem?.toString() ?: "")
        }
        observeResult(tobaccoRequestViewModel.requestingTobacco, loader) {
            // Back to shopping, with the confirmation on top.
            findNavController().popBackStack(R.id.tobaccoRequestFragment, true)
            // The pop runs before navigate, so the alert lands on the screen below the tobacco
            // flow and Back from it does not return to this form. Inclusive true removes
            // tobaccoRequestFragment itself as well as this screen above it.
            findNavController().navigate(R.id.tobaccoRequestSentToClerkBottomSheetAlert)
        }
    }
}
