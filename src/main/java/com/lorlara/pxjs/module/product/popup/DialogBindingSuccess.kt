/*
 * Result dialog whose layout shows the success state by default. tvSure only dismisses it.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.pxjs.R

class DialogBindingSuccess(context: Context):BaseDialog(context) {
    override fun getLayout(): Int {
        return R.layout.dialog_bank_binding_success
    }

    override fun init() {
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            dismiss()
        }
    }
    /**
     * Switches the dialog to the failure state: error image, replaced title and message, and
     * tvError made visible with the message after a fixed prefix. Views are looked up without null
     * checks.
     */
    fun error(message:String){
        findViewById<ImageView>(R.id.ivLogo).setImageResource(R.mipmap.img_error)
        findViewById<TextView>(R.id.tvTitle).text ="很抱歉"
        findViewById<TextView>(R.id.tvMessage).text ="操作失败"
        findViewById<TextView>(R.id.tvError).run {
            text ="错误原因：$message"
            visibility =View.VISIBLE
        }
    }
}
