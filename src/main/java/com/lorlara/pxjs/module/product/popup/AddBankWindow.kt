/*
 * Dialog that collects four text fields and hands them to an OnSureCallback. Tapping tvSure reads
 * every field and checks them in a fixed order. The callback runs, and the dialog dismisses, only
 * when all four are non-empty. tvCancel only dismisses. setOnSureCallback must be called before
 * the user confirms.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.raltazo.mvvm.ext.view.textStringTrim
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R

class AddBankWindow(context: Context) : BaseDialog(context) {
    private var callback: OnSureCallback? = null

    override fun getLayout(): Int {
        return R.layout.dialog_add_bank
    }

    override fun init() {
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            val name = findViewById<EditText>(R.id.etName).textStringTrim()
            val code = findViewById<EditText>(R.id.etBank).textStringTrim()
            val phone = findViewById<EditText>(R.id.etPhone).textStringTrim()
            val card = findViewById<EditText>(R.id.etCard).textStringTrim()
            // Checks run top to bottom. The first empty field shows its toast, and the dialog
            // stays open so the user can correct that field and tap again.
            when {
                name.isEmpty() -> {
                    ToastUtil.show("姓名不能为空")
                }
                code.isEmpty()-> {
                    ToastUtil.show("银行卡不能为空")
                }
                phone.isEmpty() -> {
                    ToastUtil.show("手机号不能为空")
                }
                card.isEmpty() -> {
                    ToastUtil.show("银行卡不能为空")
                }
                else -> {
                    // Values are passed in field order: etName, etBank, etPhone, etCard. The !!
                    // throws if no callback was registered.
                    callback!!.onSureCallback(name,code,phone, card)
                    dismiss()
                }
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSureCallback(callback: OnSureCallback) {
        this.callback = callback
    }

}
