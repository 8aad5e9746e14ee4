/*
 * A message dialog whose confirm button forwards the clicked view to onDialogClickListener and
 * whose cancel button dismisses it. setTitleGone and setMessage change the layout's title and
 * text.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.view.View
import com.lorlara.pxjs.R
import com.raltazo.mvvm.widget.BaseDialog
import kotlinx.android.synthetic.main.dialog_message.*

class DialogMessage(mContext: Context) : BaseDialog(mContext) {
    override fun init() {
        tv_sure.setOnClickListener {
            // Confirm does not dismiss, so the listener decides what happens; with no listener
            // set, the tap does nothing.
            onDialogClickListener?.onDialogClickListener(it)
        }

        tv_cancel.setOnClickListener {
            dismiss()
        }
    }

    // setDialogClickListener assigns this same property.
    var onDialogClickListener: OnDialogClickListener? = null

    fun setDialogClickListener(dialogClickListener: OnDialogClickListener) {
        this.onDialogClickListener = dialogClickListener
    }

    fun setTitleGone() {
        tv_title.visibility = View.GONE
    }

    fun setMessage(msg: String) {
        tv_message.text = msg
    }


    override fun getLayout(): Int {
        return R.layout.dialog_message
    }
}
