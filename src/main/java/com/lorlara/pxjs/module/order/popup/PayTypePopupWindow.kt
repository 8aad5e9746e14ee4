/*
 * Shows a bottom payment sheet with balance, Alipay, WeChat and UnionPay options. The balance
 * option can be hidden or shown from outside. Each option tap writes a code into index and marks
 * only its own button selected. setData or setPayInfo stores the order and shows the amount on the
 * pay button. The pay button checks that an option was chosen, dismisses the popup and passes the
 * type and order to onPay. onCancel decides what the close icon and back handling do.
 */
package com.lorlara.pxjs.module.order.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Checkable
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.raltazo.mvvm.ext.lastClickTime
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import razerdp.basepopup.BasePopupWindow

class PayTypePopupWindow(
    context: Context,
    val onPay: (type: String,data: OrderSubmitEntity) -> Unit,
    val onCancel: () -> Boolean,
) :
    BasePopupWindow(context) {

    private var btnBalancePay: View? = null
    private var btnWxPay: View? = null
    private var btnUnionPay: View? = null
    private var btnAliPay: View? = null
    private var btnPay: TextView? = null

    /**
     * This stays null until setData or setPayInfo runs. While it is null, paying only dismisses
     * the popup and onPay is never called.
     */
    private var orderInfo: OrderSubmitEntity? = null

    /**
     * The codes are -1 for none, 1 for balance, 2 for Alipay, 3 for WeChat and 4 for UnionPay. The
     * value only gates the pay button. The type passed on is read from the selected flags.
     */
    var index: Int = -1
    init {
        popupGravity = Gravity.BOTTOM
        setOutSideDismiss(false)
        index = -1
    }

    /**
     * Passing true hides the balance button. This writes the same visibility as setOpenBalancePay,
     * so whichever runs last decides. While btnBalancePay is still null, the call has no effect.
     */
    fun setStatus(status:Boolean){
        btnBalancePay?.isGone = status
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pay_type)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    /**
     * 是否展示余额支付
     */
    fun setOpenBalancePay(is_open_balance_pay: Int) {
        // Only the value 1 shows the button. Any other value, such as 0 or 2, hides it.
        btnBalancePay?.isVisible = is_open_balance_pay == 1
    }

    override fun onViewCreated(contentView: View?) {

        contentView?.findViewById<View>(R.id.ivClose)?.setOnClickListener {
            // If onCancel returns false, the icon dismisses the popup. If it returns true, the
            // popup stays open.
            if (!onCancel()) {
                dismiss()
            }
        }

        btnBalancePay = contentView?.findViewById(R.id.btnBalancePay)
        btnUnionPay = contentView?.findViewById(R.id.btnUnionPay)
        btnAliPay = contentView?.findViewById(R.id.btnAliPay)
        btnWxPay = contentView?.findViewById(R.id.btnWxPay)
        btnPay = contentView?.findViewById(R.id.btnPay)
        // Each option listener clears the other three buttons, so at most one option stays
        // selected. For example, tapping UnionPay after balance sets index to 4 and unselects
        // balance.
        btnBalancePay?.setOnClickListener {
            index = 1
            it.isSelected = true
            btnWxPay?.isSelected = false
            btnAliPay?.isSelected = false
            btnUnionPay?.isSelected = false
        }
        btnAliPay?.setOnClickListener {
            index = 2
            it.isSelected = true
            btnWxPay?.isSelected = false
            btnBalancePay?.isSelected = false
            btnUnionPay?.isSelected = false
        }
        btnWxPay?.setOnClickListener {
            index = 3
            it.isSelected = true
            btnAliPay?.isSelected = false
            btnBalancePay?.isSelected = false
            btnUnionPay?.isSelected = false
        }
        btnUnionPay?.setOnClickListener {
            index = 4
            it.isSelected = true
            btnAliPay?.isSelected = false
            btnWxPay?.isSelected = false
            btnBalancePay?.isSelected = false
        }

        // Ignores repeated clicks within 3 seconds
        btnPay?.setOnClickListener {
                val curr = System.currentTimeMillis()
                // A Checkable view skips the time check. For any other view, a tap 2500 ms after
                // the last accepted one (2500 is not > 3000) is ignored and the stored time stays
                // the same.
                if (curr - it.lastClickTime > 3000 || it is Checkable) {
                    it.lastClickTime = curr
                    if (index == -1) {
                        ToastUtil.show("请选择支付方式！")
                    } else {
                        // The popup is dismissed before onPay runs, so the sheet is already
                        // closing when the payment handler starts.
                        dismiss()
                        orderInfo?.also { info->
                            onPay(if (btnAliPay?.isSelected == true) {
                                OrderPayEntity.TYPE_ALIPAY
                            } else if (btnWxPay?.isSelected == true) {
                                OrderPayEntity.TYPE_WECHAT
                            } else if (btnUnionPay?.isSelected == true) {
                                OrderPayEntity.TYPE_UNIONPAY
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
        // The label joins the prefix text with orderAmount as a string. If the views are not yet
        // found, only orderInfo is updated.
        btnPay?.text = SpanUtil.setPrefixMoneyStr("立即支付", it.orderAmount.toString())
    }

    /**
     * This stores the order and sets the label exactly as setData does.
     */
    fun setPayInfo(it: OrderSubmitEntity) {
        orderInfo = it
        btnPay?.text = SpanUtil.setPrefixMoneyStr("立即支付", it.orderAmount.toString())
    }
}
