/*
 * A confirmation dialog with two buttons: cancel closes it, and confirm calls listener.ok().
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.widget.TextView
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.pxjs.R

class DelBankDialog(context: Context) : BaseDialog(context) {


    /**
     * 回调点击事件
     */
    var listener: onDilagClickListener? = null

    override fun init() {
        //取消
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        //确定
        findViewById<TextView>(R.id.tvSure).setOnClickListener {


            // The dialog stays open after confirm, so the listener must dismiss it if needed;
            // nothing happens when listener is null.
            listener?.ok()
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_del_bank
    }

    interface onDilagClickListener {
        fun ok()
    }

}
