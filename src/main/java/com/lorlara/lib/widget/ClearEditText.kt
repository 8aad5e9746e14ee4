/*
 * An edit text that puts a delete icon in the right compound-drawable slot while it holds text,
 * and clears the text when a tap is released over that icon. Focus and text-change callbacks both
 * go through one visibility setter, which records the flag that the touch handler checks. A
 * horizontal shake animation can also be started on demand.
 */
package com.lorlara.lib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.lorlara.lib.R

class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) :
    AppCompatEditText(context, attrs, defStyle), View.OnFocusChangeListener, TextWatcher {

    /**
     * Bounds are set once to the intrinsic size because setCompoundDrawables draws nothing without
     * them; the !! throws if the drawable cannot be loaded.
     */
    private val deleteIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.cet_delete)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    private var showDeleteIcon = false

    init {
        setDeleteIconVisible(false)
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        setDeleteIconVisible(hasFocus && !TextUtils.isEmpty(text))
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Unlike onFocusChange, this shows the icon for any non-empty text even when the view has no
     * focus.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        setDeleteIconVisible(text?.isNotEmpty() == true)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A tap released over the delete icon at the end clears the text
        if (showDeleteIcon && event != null) {
            if (event.action == MotionEvent.ACTION_UP) {
                // The hit zone is the icon's width just inside the end padding. For a 300 px view
                // with 16 px padding and a 48 px icon, x must lie strictly between 236 and 284.
                if (event.x > width - paddingEnd - deleteIcon.intrinsicWidth && event.x < width - paddingEnd)
                    setText(null)
            }
        }
        return super.onTouchEvent(event)
    }

    private fun setDeleteIconVisible(visible: Boolean) {
        val right = when (visible) {
            true -> deleteIcon
            else -> null
        }
        // Keeps the current left, top and bottom drawables, falling back to the relative slot when
        // the absolute one is null, and replaces only the right slot.
        setCompoundDrawables(compoundDrawables[0] ?: compoundDrawablesRelative[0],
            compoundDrawables[1] ?: compoundDrawablesRelative[1],
            right,
            compoundDrawables[3] ?: compoundDrawablesRelative[3])
        showDeleteIcon = visible
    }

    /**
     * The count is the number of cycles for the CycleInterpolator, so the view swings up to 10 px
     * sideways that many times within 500 ms.
     */
    fun shake(count: Float) {
        val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(count)
        translateAnimation.duration = 500
        startAnimation(translateAnimation)
    }
}
