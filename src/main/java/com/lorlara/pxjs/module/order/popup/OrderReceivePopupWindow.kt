/*
 * A centered confirmation popup that cannot be dismissed by tapping outside it. The caller stores
 * a list position and an order id with setData before showing it. Confirm closes the popup and
 * returns both values through onConfirm, while cancel only closes it.
 */
package com.lorlara.pxjs.module.order.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

class OrderReceivePopupWindow(
    context: Context,
    val onConfirm: (Int, Long) -> Unit
) : BasePopupWindow(context) {

    /**
     * Both values start at 0, and confirm sends them unchanged if setData was never called.
     */
    private var uiPosition: Int = 0
    private var orderId: Long = 0

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_receive_confirm)
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.findViewById<View>(R.id.tvUserNicknameCancel)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.tvUserNicknameConfirm)?.setOnClickListener {
            // Dismiss is requested before the callback runs, and the callback reads the fields set
            // by setData.
            dismiss()
            onConfirm(uiPosition, orderId)
        }
    }

    fun setData(uiPosition: Int, orderId: Long) {
        this.uiPosition = uiPosition
        this.orderId = orderId
    }
}
