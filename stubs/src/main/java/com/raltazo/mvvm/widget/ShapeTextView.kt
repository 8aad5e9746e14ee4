// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose background is a rounded, optionally stroked shape taken from the shape_*
 * attributes (see ShapeBackground). Without any of them android:background is left as it is.
 */
class ShapeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        ShapeBackground(context, attrs).run { if (fromAttrs) applyTo(this@ShapeTextView) }
    }
}
