/*
 * Single-method callback receiving the SimplePopupWindow; usable as a lambda.
 */
package com.lorlara.pxjs.module.order.ui

fun interface OnItemClickListener {
    fun onClick(popupWindow: SimplePopupWindow)
}
