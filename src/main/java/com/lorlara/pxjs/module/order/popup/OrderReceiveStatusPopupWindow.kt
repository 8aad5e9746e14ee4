/*
 * A bottom sheet that asks whether refunded goods were received, with the same 300 ms slide
 * animations as the refund reason sheet. Each of its two options marks itself selected and
 * unselects the other. It then reports a numeric status and its localized label through onSelected
 * and dismisses the sheet. The close icon dismisses without reporting.
 */
package com.lorlara.pxjs.module.order.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

class OrderReceiveStatusPopupWindow(
    context: Context,
    val onSelected: (Int, String) -> Unit
) : BasePopupWindow(context) {

    /**
     * Each click handler reaches the opposite option through these fields, so both are assigned in
     * onViewCreated before either listener is set.
     */
    private var viewRefundReceived: View? = null
    private var viewRefundNotReceived: View? = null

    init {
        setPopupGravity(Gravity.BOTTOM)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_receive_refund)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.findViewById<View>(R.id.ivRefundReceiveClose)?.setOnClickListener {
            dismiss()
        }
        viewRefundReceived = contentView?.findViewById(R.id.viewRefundReceived)
        viewRefundNotReceived = contentView?.findViewById(R.id.viewRefundNotReceived)
        // Status code 1: goods received
        viewRefundReceived?.setOnClickListener {
            it.isSelected = true
            viewRefundNotReceived?.isSelected = false
            onSelected(1, context.getString(R.string.refund_goods_status_receive))
            dismiss()
        }
        // Status code 0: goods not received
        viewRefundNotReceived?.setOnClickListener {
            it.isSelected = true
            viewRefundReceived?.isSelected = false
            onSelected(0, context.getString(R.string.refund_goods_status_not_receive))
            dismiss()
        }
    }

}
