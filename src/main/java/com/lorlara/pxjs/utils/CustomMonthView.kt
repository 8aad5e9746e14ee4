/*
 * Draws each day cell of a month calendar grid. The calendar library supplies each cell's top-left
 * corner as x and y, plus the cell size mItemWidth by mItemHeight. Both drawing methods center on
 * x + mItemWidth / 2. Today's number sits on a filled circle, and days with a scheme get a small
 * dot under their text.
 */
package com.lorlara.pxjs.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R

class CustomMonthView(context: Context) : MonthView(context) {

    private val curDayBackgroundPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.colorGradientMain)
    }

    private val mSchemeBasicPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.colorMain)
    }
    private val mPadding = ScreenUtil.dip(context, 4)
    private val radius = ScreenUtil.dip(context, 3)

    override fun onDrawText(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        if (calendar?.isCurrentDay == true){
            // The circle is centered half the shorter cell side below y. Its radius is that half
            // minus mPadding, so a 40 by 50 cell gives a radius of 20 - mPadding.
            canvas?.drawCircle(cx.toFloat(), (Math.min(mItemHeight, mItemWidth) / 2 + y).toFloat(), Math.min(mItemHeight, mItemWidth) / 2 - mPadding.toFloat(), curDayBackgroundPaint)
        }
        // Today's paint wins over the scheme paint when a day is both.
        canvas?.drawText(calendar?.day.toString(),cx.toFloat(), mTextBaseLine + y, when {
            calendar?.isCurrentDay == true -> mCurDayTextPaint
            calendar?.hasScheme() == true -> mSchemeTextPaint
            else -> mCurMonthTextPaint
        })
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int) {
        // The dot is placed two mPadding steps below the text baseline, so it sits under the day
        // number.
        canvas!!.drawCircle((x + mItemWidth / 2).toFloat(), mTextBaseLine + y.toFloat() + mPadding * 2 , radius.toFloat(), mSchemeBasicPaint)
    }

    // No selection highlight is drawn
    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean): Boolean {
        return true
    }
}
