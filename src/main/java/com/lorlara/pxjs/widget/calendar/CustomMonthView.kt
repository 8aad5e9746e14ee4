/*
 * Draws month-grid cells for the haibin CalendarView. Today gets a filled colorGradientMain circle
 * behind its number, and scheme days get a small colorMain dot under the text. The text paint is
 * picked per cell, and the selected hook draws nothing.
 */
package com.lorlara.pxjs.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import kotlin.math.min

class CustomMonthView(context: Context) : MonthView(context) {
    private val curDayBackgroundPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.colorGradientMain)
    }
    private val mSchemeBasicPaint = Paint()
    /**
     * Inset that shrinks today's circle; doubled, it sets the dot's gap below the text baseline.
     */
    private val mPadding: Int = ScreenUtil.dip(context, 4)
    private val radius: Int = ScreenUtil.dip(context, 3)

    init {
        mSchemeBasicPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.colorMain)
        }
    }

    override fun onDrawText(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // The radius is half the smaller cell side minus mPadding, and the centre sits that
        // half-side below the cell top: a 100×80 cell with mPadding 8 gives radius 32, centred 40
        // below y.
        if (calendar?.isCurrentDay == true) {
            canvas?.drawCircle(
                cx.toFloat(),
                (min(mItemHeight, mItemWidth) / 2 + y).toFloat(),
                (min(mItemHeight, mItemWidth) / 2 - mPadding).toFloat(),
                curDayBackgroundPaint
            )
        }
        // Today wins over scheme; every other day, even outside the current month, uses
        // mCurMonthTextPaint.
        canvas?.drawText(
            calendar?.day.toString(), cx.toFloat(), mTextBaseLine + y, when {
                (calendar?.isCurrentDay == true) -> mCurDayTextPaint
                (calendar?.hasScheme()) == true -> mSchemeTextPaint
                else -> mCurMonthTextPaint
            }
        )

    }

    /**
     * Draws no selection background and returns true.
     */
    override fun onDrawSelected(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean = true

    /**
     * Dot of radius dip 3, centred horizontally, 2 × mPadding below the text baseline.
     */
    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int) {
        canvas!!.drawCircle(
            (x + mItemWidth / 2).toFloat(),
            (mTextBaseLine + y + mPadding * 2),
            radius.toFloat(), mSchemeBasicPaint
        )
    }
}
