// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.ext

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

// Tag key for the time of a view's last accepted click. Its top byte (0x69) is neither the
// framework's (0x01) nor the app's (0x7f) resource package, so it clashes with no real id.
private const val LAST_CLICK_TIME_KEY = 0x694D7A68

/**
 * Time in ms of this view's last accepted click, kept in the view's tags; 0 before the first one.
 */
var View.lastClickTime: Long
    get() = getTag(LAST_CLICK_TIME_KEY) as? Long ?: 0L
    set(value) = setTag(LAST_CLICK_TIME_KEY, value)

/**
 * Click listener that drops taps coming less than [time] ms after the last accepted one.
 * Checkable views are never throttled, so their state always follows the taps.
 */
fun <T : View> T.setSingleClickListener(time: Long = 800L, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > time || this is Checkable) {
            lastClickTime = now
            block(this)
        }
    }
}

/**
 * Puts the drawable [resId] at the start of the text at its own size, keeping the other three
 * compound drawables.
 */
fun TextView.drawableStart(context: Context, @DrawableRes resId: Int) {
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        ContextCompat.getDrawable(context, resId), drawables[1], drawables[2], drawables[3]
    )
}
