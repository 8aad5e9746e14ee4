/*
 * Reads sizes from the context's display metrics; dip and sp convert through TypedValue.
 */
package com.lorlara.lib.utils

import android.content.Context
import android.util.TypedValue

/**
 * Screen size and dp/sp to pixel conversion.
 */
object ScreenUtil {
    /**
     * toInt() truncates toward zero: 3 dp at density 1.5 gives 4.5, so 4 px.
     */
    fun dip(context: Context, dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
    ).toInt()

    fun sp(context: Context, sp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics
    ).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
