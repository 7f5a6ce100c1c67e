/*
 * Compound header that inflates layout_onboarding_header into itself. The constructor reads the
 * title from the view's XML attributes and wires the back link to the nearest navigation
 * controller. Screens that must not show the account line call removeSDKInfo after inflation.
 */
package com.evvalor.skipsdk_ui.onboarding.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.remove

/**
 * Header of the onboarding screens: a back link that pops the screen, the title given by the
 * onboarding_header_title attribute, and a line about Skip accounts.
 */
class OnboardingHeaderLayout(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    /**
     * Kept as fields so removeSDKInfo can reach the account line later. Each is null if the layout
     * lacks the id.
     */
    private var titleText: TextView? = null
    private var sdkInfoText: TextView? = null

    init {
        inflate(context, R.layout.layout_onboarding_header, this)

        titleText = findViewById(R.id.onboardingHeaderTitle)
        sdkInfoText = findViewById(R.id.onboardingHeaderSdkInfo)

        // Styled attributes must be recycled. The finally block does so even if reading fails, and
        // a missing title attribute gives an empty title.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.OnboardingHeaderLayout, 0, 0)
        try {
            titleText?.text = array.getString(R.styleable.OnboardingHeaderLayout_onboarding_header_title) ?: ""
        } finally {
            array.recycle()
        }

        // findNavController on a View searches this view and its parents, so the header must sit
        // inside a navigation host's content.
        findViewById<TextView>(R.id.onboardingHeaderBack)?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Hides the line about Skip accounts, which an app offering Skip inside itself doesn't show.
     */
    fun removeSDKInfo() {
        sdkInfoText?.remove()
    }
}
