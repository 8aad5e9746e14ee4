/*
 * Dialog asking for a verification code. tvSure reads etCode. An empty code shows a toast and
 * keeps the dialog open. Otherwise the code goes to the OnPaySureCallback and the dialog closes.
 * tvCancel closes it without calling back.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.raltazo.mvvm.ext.view.textStringTrim
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R

class BankPayWindow(context: Context) : BaseDialog(context) {
    private var callback: OnPaySureCallback? = null


    override fun getLayout(): Int {
        return R.layout.dialog_bank_pay
    }

    override fun init() {

        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            val code = findViewById<EditText>(R.id.etCode).textStringTrim()
            when {
                code.isEmpty() -> {
                    ToastUtil.show("验证码不能为空")
                    return@setOnClickListener
                }
                else -> {
                    // Throws if setOnSureCallback was never called, because callback is
                    // dereferenced with !!.
                    callback!!.onSureCallback(code)
                    dismiss()
                }
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSureCallback(callback: OnPaySureCallback) {
        this.callback = callback
    }
}
