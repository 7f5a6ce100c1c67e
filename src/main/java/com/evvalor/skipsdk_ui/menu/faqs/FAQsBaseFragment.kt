/*
 * Shows the FAQs as one flat list. It collects the activity-scoped FAQ flow and turns each
 * category into a header row followed by question rows, each with its answer as detail, then feeds
 * these rows to a MenuRowAdapter. Collection is tied to the view's lifecycle, and loading is
 * requested once per created view.
 */
package com.evvalor.skipsdk_ui.menu.faqs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.menu.custom.MenuRow
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.viewmodel.faq.FAQViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The FAQs, each category followed by its questions and answers.
 */
class FAQsBaseFragment : Fragment() {

    /**
     * Scoped to the activity, so loaded FAQs outlive this fragment and are shared with other
     * screens using the same view model.
     */
    private val faqViewModel: FAQViewModel by activityViewModels()

    private val faqsAdapter = MenuRowAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_faqs_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.faqsRV)?.adapter = faqsAdapter
        // Flattening example: categories A with 2 FAQs and B with 1 FAQ give rows A, q1, q2, B,
        // q3. Header rows have no detail or action, so they render as title only and are not
        // clickable.
        faqViewModel.faqs.onEach { categories ->
            faqsAdapter.rows = categories.flatMap { category ->
                listOf(MenuRow(category.category)) + category.faqs.map { MenuRow(it.question, it.answer) }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Called after collection starts. launchIn on the view lifecycle scope stops collecting
        // when the view is destroyed.
        faqViewModel.loadFaqs()
    }
}
