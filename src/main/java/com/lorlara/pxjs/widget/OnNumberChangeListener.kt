/*
 * Callback reporting a changed number with its type and current limit.
 */
package com.lorlara.pxjs.widget

interface OnNumberChangeListener {
    fun change(type: Int, originNumber: Int, maxCount: Int)
}
