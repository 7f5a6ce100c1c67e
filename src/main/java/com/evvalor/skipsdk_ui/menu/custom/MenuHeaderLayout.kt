package com.evvalor.skipsdk_ui.menu.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.show

/**
 * Stateful custom view to be displayed at the top of a menu fragment.
 * Displays a title, edit and save texts and back button at the top of fragments in menu flow.
 *
 * Edit or title text initialized based on custom xml attributes provided by caller fragment.
 *
 * Back button pops top fragment of the stack.
 */
class MenuHeaderLayout(
    context: Context,
    attrs: AttributeSet
): ConstraintLayout(context, attrs) {

    private var titleText: TextView? = null
    private var editText: TextView? = null
    private var saveText: TextView? = null
    private var backButton: ImageView? = null

    init {
        inflate(context, R.layout.layout_menu_header, this)

        titleText = findViewById(R.id.headerTitle)
        editText = findViewById(R.id.headerEditText)
        saveText = findViewById(R.id.headerSaveText)
        backButton = findViewById(R.id.backArrow)

        // Attributes are resolved against the theme. A zero default style attribute and zero
        // default style resource leave only the XML and theme values.
        val array: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MenuHeaderLayout,
            0,
            0
        )
        // The try/finally recycles the TypedArray even if reading an attribute throws. The array
        // must not be read after it is recycled.
        try {
            // A missing title attribute yields null, which is shown as empty text.
            titleText?.text = array.getString(R.styleable.MenuHeaderLayout_title_menu_header) ?: ""

            // Without a back icon attribute the drawable is null, which clears the image.
            backButton?.setImageDrawable(array.getDrawable((R.styleable.MenuHeaderLayout_menu_back_icon)))

            // The edit text stays hidden unless the attribute is explicitly true.
            val showEdit: Boolean = array.getBoolean(R.styleable.MenuHeaderLayout_menu_header_show_edit, false)
            if (showEdit)
                editText?.show()
            else
                editText?.hide()

        } finally {
            array.recycle()
        }

        backButton?.setOnClickListener {
            // The nav controller is looked up from the view's ancestors on each click, not during
            // init. Only the top destination is popped.
            findNavController().popBackStack()
        }
    }

    /**
     * Sets the title of the header. May be used to update header title depending on user navigation.
     */
    internal fun setTitle (title: String) {
        titleText?.text = title
    }

    /**
     * Sets click listener for edit text div.
     * Edit text only displayed if header is expected to display such text based on caller fragment custom screen layout.
     */
    internal fun setEditTextClickListener (onClick: OnClickListener) {
        editText?.setOnClickListener(onClick)
    }


    /**
     * Sets click listener for save text div.
     * Save text only displayed if header is expected to display such text based on caller fragment custom screen layout.
     */
    internal fun setSaveTextClickListener (listener: OnClickListener) {
        saveText?.setOnClickListener(listener)
    }

    /**
     * Makes save text visible
     */
    internal fun showSaveText () {
        // Save and edit texts are mutually exclusive: showing one hides the other.
        saveText?.show()
        editText?.hide()
    }


    /**
     * Makes edit text visible
     */
    internal fun showEditText () {
        editText?.show()
        saveText?.hide()
    }


}
