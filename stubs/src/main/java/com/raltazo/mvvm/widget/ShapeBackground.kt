// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.raltazo.mvvm.R

/**
 * Rounded, optionally stroked background shared by the Shape views, read from the
 * RaltazoShapeView attributes (res/values/attrs_raltazo.xml): shape_solidColor,
 * shape_strokeColor, shape_strokeWidth and shape_radius.
 */
internal class ShapeBackground(context: Context, attrs: AttributeSet?) {
    var solidColor = Color.TRANSPARENT
    private var strokeColor = Color.TRANSPARENT
    private var strokeWidth = 0
    private var radius = 0f

    /** True when the XML set any shape attribute, so the view should draw this background. */
    val fromAttrs: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RaltazoShapeView)
        try {
            fromAttrs = a.indexCount > 0
            solidColor = a.getColor(R.styleable.RaltazoShapeView_shape_solidColor, solidColor)
            strokeColor = a.getColor(R.styleable.RaltazoShapeView_shape_strokeColor, strokeColor)
            strokeWidth = a.getDimensionPixelSize(R.styleable.RaltazoShapeView_shape_strokeWidth, 0)
            radius = a.getDimension(R.styleable.RaltazoShapeView_shape_radius, 0f)
        } finally {
            a.recycle()
        }
    }

    fun applyTo(view: View) {
        view.background = GradientDrawable().apply {
            setColor(solidColor)
            cornerRadius = radius
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        }
    }
}
