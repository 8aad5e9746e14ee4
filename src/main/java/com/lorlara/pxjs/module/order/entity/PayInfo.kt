/*
 * Payment reply: whether payment is needed, pay type, and nested fast-pay and prepay data.
 */
package com.lorlara.pxjs.module.order.entity

data class PayInfo(val isNeedPay: String, val payType: String,
                   val ysepay_trusteeship_fastPay_response: YsepayTrusteeshipFastPayResponse,
                   val prepay_id: PrepayId)
