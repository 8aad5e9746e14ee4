/*
 * Dialog that pairs the code typed in etCode with the out_trade_no given at construction.
 * Confirming with an empty code only shows a toast. Otherwise both values go to the
 * OnBindCareSureCallback and the dialog dismisses. tvCancel dismisses without a callback.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.raltazo.mvvm.ext.view.textStringTrim
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R

class BindBankWindow(var out_trade_no: String, context: Context) : BaseDialog(context) {
    private var callback: OnBindCareSureCallback? = null

    override fun getLayout(): Int {
        return R.layout.dialog_bank_bind
    }

    override fun init() {
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            val code = findViewById<EditText>(R.id.etCode).textStringTrim()
            when {
                code.isEmpty() -> {
                    ToastUtil.show("验证码不能为空")
                }
                else -> {
                    // The callback must be registered first, or the !! throws.
                    callback!!.onSureCallback(out_trade_no,code)
                    dismiss()
                }
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSureCallback(callback: OnBindCareSureCallback) {
        this.callback = callback
    }
}
