/*
 * Shows a bottom payment sheet with Alipay and WeChat options. It is shown with a slide animation
 * and can't be closed by tapping outside. An option tap records a code in index and marks only
 * that button selected. setData or setPayInfo stores the order and writes the amount on the pay
 * button. The pay button then dismisses the popup and passes a payment type and the order to
 * onPay. Both the close icon and back handling go through onCancel.
 */
package com.lorlara.pxjs.module.order.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Checkable
import android.widget.TextView
import com.raltazo.mvvm.ext.lastClickTime
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import razerdp.basepopup.BasePopupWindow

class PayTypeMoneyPopupWindow(
    context: Context,
    val onPay: (type: String, data: OrderSubmitEntity) -> Unit,
    val onCancel: () -> Boolean,
) :
    BasePopupWindow(context) {

    private var btnWxPay: View? = null
    private var btnAliPay: View? = null
    private var btnPay: TextView? = null

    /**
     * The order to pay for stays null until setData or setPayInfo runs. While it is null, the pay
     * button dismisses the popup without calling onPay.
     */
    private var orderInfo: OrderSubmitEntity? = null

    /**
     * This is the last chosen option: -1 means none, 2 means Alipay and 3 means WeChat. It only
     * decides whether paying may go on. The type sent to onPay comes from the buttons' selected
     * flags.
     */
    var index: Int = -1
    init {
        popupGravity = Gravity.BOTTOM
        // With outside taps ignored, the popup closes through the close icon, onBackPressed or the
        // pay button.
        setOutSideDismiss(false)
        index = -1
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pay_type_money)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onViewCreated(contentView: View?) {


        contentView?.findViewById<View>(R.id.ivClose)?.setOnClickListener {
            // If onCancel returns false, the close icon dismisses the popup. If it returns true,
            // the popup stays open.
            if (!onCancel()) {
                dismiss()
            }
        }

        btnAliPay = contentView?.findViewById(R.id.btnAliPay)
        btnWxPay = contentView?.findViewById(R.id.btnWxPay)
        btnPay = contentView?.findViewById(R.id.btnPay)
        btnAliPay?.setOnClickListener {
            index = 2
            it.isSelected = true
            btnWxPay?.isSelected = false
        }
        btnWxPay?.setOnClickListener {
            index = 3
            it.isSelected = true
            btnAliPay?.isSelected = false
        }

        // Ignores repeated clicks within 3 seconds
        btnPay?.setOnClickListener {
                val curr = System.currentTimeMillis()
                // A Checkable view skips the time check. For any other view, a tap 1200 ms after
                // the last accepted one (1200 is not > 3000) does nothing and leaves lastClickTime
                // unchanged.
                if (curr - it.lastClickTime > 3000 || it is Checkable) {
                    it.lastClickTime = curr
                    if (index == -1) {
                        ToastUtil.show("请选择支付方式！")
                    } else {
                        dismiss()
                        orderInfo?.also { info ->
                            onPay(if (btnAliPay?.isSelected == true) {
                                OrderPayEntity.TYPE_ALIPAY
                            } else if (btnWxPay?.isSelected == true) {
                                OrderPayEntity.TYPE_WECHAT
                            } else {
                                OrderPayEntity.TYPE_BALANCE
                            }, info)
                        }
                    }
                }
        }
    }

    override fun onBackPressed(): Boolean {
        return onCancel()
    }

    fun setData(it: OrderSubmitEntity) {
        orderInfo = it
        // The label combines the prefix text with orderAmount as a string. Before the views are
        // found, btnPay is null, so only orderInfo is stored.
        btnPay?.text = SpanUtil.setPrefixMoneyStr("立即支付", it.orderAmount.toString())
    }

    fun setPayInfo(it: OrderSubmitEntity) {
        orderInfo = it
        btnPay?.text = SpanUtil.setPrefixMoneyStr("立即支付", it.orderAmount.toString())
    }
}
