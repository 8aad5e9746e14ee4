/*
 * Nested scroll view that flings at four fifths of the requested velocity; multiplying before
 * dividing keeps precision, so 5000 becomes 4000.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class SlowNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {
    override fun fling(velocityY: Int) {
        super.fling(velocityY * 4 / 5)
    }
}
