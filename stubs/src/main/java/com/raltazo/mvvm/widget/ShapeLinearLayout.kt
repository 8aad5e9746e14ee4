// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorInt

/**
 * LinearLayout whose background is a rounded, optionally stroked shape taken from the shape_*
 * attributes (see ShapeBackground). Without any of them android:background is left as it is.
 * In code: setSolidColor(...) then into() to redraw the shape with the new fill.
 */
class ShapeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val shape = ShapeBackground(context, attrs)

    init {
        if (shape.fromAttrs) shape.applyTo(this)
    }

    /** Sets the fill colour used by the next [into]. */
    fun setSolidColor(@ColorInt color: Int) {
        shape.solidColor = color
    }

    /** Rebuilds the shape background from the current values and sets it on this view. */
    fun into() {
        shape.applyTo(this)
    }
}
