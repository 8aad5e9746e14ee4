/*
 * Shows short toast messages from any thread, reusing one Toast that is created on the first call
 * and afterwards only given new text.
 */
package com.lorlara.lib.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.lorlara.lib.base.BaseApplication

object ToastUtil {

    private var toast: Toast? = null

    private val handler = Handler(Looper.getMainLooper())

    fun show(content: String) {
        // Off the main thread, the call re-posts itself to the main looper, so the Toast is
        // created and changed only there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { show(content) }
            return
        }
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.INSTANCE, content, Toast.LENGTH_SHORT)
        } else {
            toast?.setText(content)
            toast?.duration = Toast.LENGTH_SHORT
        }
        showToast()
    }

    private fun showToast() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast?.show()
        } else {
            handler.post { toast?.show() }
        }
    }
}
