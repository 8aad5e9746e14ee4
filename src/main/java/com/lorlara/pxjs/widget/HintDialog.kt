/*
 * A hint dialog whose close icon dismisses it and whose confirm button calls listener.ok().
 */
package com.lorlara.pxjs.widget

import android.content.Context
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.pxjs.R
import kotlinx.android.synthetic.main.dialog_hint.*

class HintDialog(context: Context) : BaseDialog(context) {


    /**
     * 回调点击事件
     */
    var listener: onDilagClickListener? = null

    override fun init() {
        ivClose.setOnClickListener {
            dismiss()
        }
        //确定
        tv_sure.setOnClickListener {


            // Confirm leaves the dialog open, so the listener handles any dismissal; a null
            // listener makes the tap do nothing.
            listener?.ok()
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_hint
    }

    interface onDilagClickListener {
        fun ok()
    }

}
