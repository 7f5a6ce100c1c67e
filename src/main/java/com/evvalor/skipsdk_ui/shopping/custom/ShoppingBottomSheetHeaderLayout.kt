/*
 * A ConstraintLayout that inflates its own back arrow and title. It sets the title once at
 * construction from an XML attribute and lets the host attach a click action to the arrow. The
 * constructor requires a non-null AttributeSet, so the layout is created by inflation.
 */
package com.evvalor.skipsdk_ui.shopping.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvalor.skipsdk_ui.R

/**
 * Header of a shopping bottom sheet: a back arrow and a title (attribute shopping_header_title).
 */
class ShoppingBottomSheetHeaderLayout(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    private val backButton: ImageView
    private val titleText: TextView

    init {
        inflate(context, R.layout.layout_shopping_bottom_sheet_header, this)
        // The !! throws at construction if the inflated layout lacks either id.
        backButton = findViewById(R.id.headerBackArrow)!!
        titleText = findViewById(R.id.headerTitle)!!

        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.ShoppingBottomSheetHeaderLayout, 0, 0)
        try {
            // A missing attribute gives an empty title.
            titleText.text = array.getString(R.styleable.ShoppingBottomSheetHeaderLayout_shopping_header_title) ?: ""
        } finally {
            // The TypedArray is recycled in finally, so it is released even if reading the
            // attribute throws.
            array.recycle()
        }
    }

    fun setBackButtonClickListener(onClick: () -> Unit) {
        // Each call replaces the earlier listener. Until one is set, the arrow does nothing.
        backButton.setOnClickListener { onClick() }
    }
}
