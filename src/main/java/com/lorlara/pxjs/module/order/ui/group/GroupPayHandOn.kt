package com.lorlara.pxjs.module.order.ui.group

import android.app.Activity
import com.google.gson.Gson
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.utils.PayResult
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.WXPayEntity
import com.raltazo.mvvm.ext.util.toJson

/**
 * Hands a group pay response on as the normal order screens do: WeChat Pay and Alipay get the pay
 * request; balance is already paid by the server. The outcome arrives as a PayResult, which the
 * group screens observe through payResult().
 */
internal fun handOnGroupPay(activity: Activity, data: OrderPayEntity) {
    // WeChat and Alipay get the pay request. Any other type, balance included, is reported as paid
    // at once. Every PayResult carries uiPosition.
    when (data.payType) {
        OrderPayEntity.TYPE_WECHAT ->
            PayUtils.wxPay(activity, Gson().fromJson(data.payInfo.toString(), WXPayEntity::class.java), data.uiPosition)
        // payInfo goes to aliPay as JSON. Both outcomes are posted as a PayResult, the failure
        // with its message.
        OrderPayEntity.TYPE_ALIPAY -> PayUtils.aliPay(activity, data.payInfo.toJson(),
            { RxBus.post(PayResult(true, "", data.uiPosition)) }, { RxBus.post(PayResult(false, it, data.uiPosition)) })
        else -> RxBus.post(PayResult(true, "", data.uiPosition))
    }
}
