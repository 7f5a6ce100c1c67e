/*
 * Paints the handle itself in onDraw, in skip_mco_unselected_on_primary with anti-aliasing; its
 * size follows the view's laid-out width and height.
 */
package com.evvalor.skipsdk_ui.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.evvalor.skipsdk_ui.R

/**
 * The handle at the top of a bottom sheet, showing that the sheet can be dragged down to close.
 */
class BottomSheetDraggableCloseView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs) {

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.skip_mco_unselected_on_primary)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // A rounded bar, a tenth of the width, centred.
    val barWidth = width / 10f
    val left = (width - barWidth) / 2f
    // Half the height as radius gives fully round ends: a 400 by 8 pixel view draws a 40 pixel bar
    // from x 180 to 220 with radius 4.
    val radius = height / 2f
    canvas.drawRoundRect(left, 0f, left + barWidth, height.toFloat(), radius, radius, paint)
  }
}
