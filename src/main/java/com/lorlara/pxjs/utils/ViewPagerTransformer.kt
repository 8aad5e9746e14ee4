/*
 * Shrinks ViewPager pages as they move away from the centre, pivoting each page on its edge
 * nearest the centre.
 */
package com.lorlara.pxjs.utils

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class ViewPagerTransformer : ViewPager.PageTransformer {

    private val SCALE_MAX = 0.8


    override fun transformPage(page: View, position: Float) {
        if (page.parent is ViewPager) {
            val viewPager = page.parent as ViewPager
            val viewWidth = (viewPager.measuredWidth - viewPager.paddingLeft - viewPager.paddingRight).toFloat()
            // The two scrollX terms cancel, so this is position minus paddingLeft/viewWidth; with
            // width 800 and left padding 80, position 0 gives -0.1.
            val postionOffset = (position * viewWidth + viewPager.scrollX - viewPager.paddingLeft - viewPager.scrollX) / viewWidth
            // The scale falls linearly by 0.2 per page of offset, for example 1.0 at 0 and 0.8 at
            // ±1, and is not clamped beyond that.
            val scaleFactor = 1 + (SCALE_MAX - 1) * abs(postionOffset)
            if (postionOffset < 0) {
                page.pivotX = page.width.toFloat()
                page.pivotY = (page.height / 2).toFloat()
            } else {
                page.pivotX = 0f
                page.pivotY = (page.height / 2).toFloat()
            }
            page.scaleX = scaleFactor.toFloat()
            page.scaleY = scaleFactor.toFloat()
        }
    }

}
