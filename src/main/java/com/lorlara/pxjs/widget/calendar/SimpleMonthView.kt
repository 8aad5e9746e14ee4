/*
 * Draws month-grid cells for the haibin CalendarView with a bitmap behind each scheme day.
 * onPreviewHook sizes mRadius from the cell before drawing, and that value offsets the bitmap. The
 * text paint follows selection, scheme, today and month membership, and no selection background is
 * drawn.
 */
package com.lorlara.pxjs.widget.calendar

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.lorlara.pxjs.R

class SimpleMonthView(context: Context) : MonthView(context) {
    private var mRadius = 0

    /**
     * Two fifths of the smaller side, dividing first: 100 gives 20 × 2 = 40, while 52 gives 10 × 2
     * = 20.
     */
    override fun onPreviewHook() {
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2
    }

    /**
     * Decodes ic_calendar_bg on each call and draws it at its own size, with its top-left corner
     * mRadius / 2 in from the cell corner, e.g. 20 px when mRadius is 40.
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        mSchemePaint.color = -5662
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_calendar_bg)
        canvas.drawBitmap(
            bitmap,
            (x + mRadius / 2).toFloat(), (y + mRadius / 2).toFloat(),
            mSchemePaint
        )
    }

    override fun onDrawText(
        canvas: Canvas, calendar: Calendar, x: Int, y: Int,
        hasScheme: Boolean, isSelected: Boolean
    ) {
        val baselineY: Float = mTextBaseLine + y
        val cx = x + mItemWidth / 2
        // Selected days always use mSelectTextPaint. Otherwise today, then the current month, then
        // other months decide the paint, and scheme days in the current month use
        // mSchemeTextPaint.
        if (isSelected) {
            canvas.drawText(
                calendar.day.toString(),
                cx.toFloat(),
                baselineY,
                mSelectTextPaint
            )
        } else if (hasScheme) {
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), baselineY,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth) mSchemeTextPaint else mOtherMonthTextPaint
            )
        } else {
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), baselineY,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            )
        }
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        // Draws nothing for the selection.
        return false
    }
}
