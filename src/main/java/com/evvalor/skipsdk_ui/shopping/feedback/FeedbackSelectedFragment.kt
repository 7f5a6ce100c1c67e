/*
 * A feedback sheet that reads the rating and the cart from its arguments and shows a phrase for
 * the rating. Submit sends the cart id, the rating and the comment through an activity-scoped
 * FeedbackViewModel. observeResult is given submittingFeedback and the loader, and its block
 * closes the sheet.
 */
package com.evvalor.skipsdk_ui.shopping.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.feedback.FeedbackViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import model.SkipCart

/**
 * The rating chosen on the order-complete or order-placed screen (arguments "rating" 1-4 and
 * "cart"), with an optional comment, sent on Submit. It opens over that screen, which shows the
 * rating once sent.
 */
class FeedbackSelectedFragment : BottomSheetDialogFragment() {
  private val feedbackViewModel: FeedbackViewModel by activityViewModels()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.bottom_sheet_feedback_selected, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // getInt returns 0 when "rating" is absent, and 0 falls to the else branch below.
    val rating = requireArguments().getInt("rating")
    // Without a cart the method returns early: the rating text is not set and Submit gets no
    // listener, so it does nothing.
    val cart = requireArguments().getParcelable<SkipCart>("cart") ?: return
    val loader = view.findViewById<LoaderSkip>(R.id.loader)
    // Only 4, 3 and 2 have their own phrase. Every other value shows the last one, so 1, 0 or 5
    // all show the terrible text.
    view.findViewById<TextView>(R.id.feedbackRatingText).text = getString(
      when (rating) {
        4 -> R.string.skip_mco_it_was_great
        3 -> R.string.skip_mco_it_was_good
        2 -> R.string.skip_mco_it_was_bad
        else -> R.string.skip_mco_it_was_terrible
      }
    )
    val commentField = view.findViewById<EditText>(R.id.feedbackCommentField)
    view.findViewById<Button>(R.id.submitFeedbackButton).setOnClickListener {
      // The comment is sent exactly as typed, including an empty one.
      feedbackViewModel.submitFeedback(cart.id, rating, commentField.text.toString())
    }
    // popBackStack returns to the screen that opened the sheet.
    observeResult(feedbackViewModel.submittingFeedback, loader) { findNavController().popBackStack() }
  }
}
