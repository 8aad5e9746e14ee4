/*
 * Carries an order's payment details; the companion keeps a string code for each pay type.
 */
package com.lorlara.pxjs.module.order.entity

data class OrderPayEntity(
    val isNeedPay: Boolean,
    val payInfo: Any,
    val order_sn: String,
    val payType: String
) {
    /**
     * Declared outside the constructor, so equals and copy ignore it.
     */
    var uiPosition = 0

    companion object {

        val TYPE_BALANCE = "user_money"
        val TYPE_ALIPAY = "alipay"
        val TYPE_WECHAT = "wechat"
        val TYPE_UNIONPAY = "ysepay"
        val TYPE_UNIONPAY1 = "40"
    }
}
