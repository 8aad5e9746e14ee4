/*
 * Callback contract that hands a dialog's clicked View to the caller.
 */
package com.lorlara.pxjs.widget

import android.view.View

/**
 * Dialog点击事件回调（类型为对外公开）
 */
interface OnDialogClickListener {
    fun onDialogClickListener(v: View)
}
