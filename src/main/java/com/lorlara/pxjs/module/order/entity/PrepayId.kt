/*
 * Sign string plus a nested fast-pay response, carried in PayInfo's prepay_id.
 */
package com.lorlara.pxjs.module.order.entity

data class PrepayId(val sign: String,
                    val ysepay_trusteeship_fastPay_response: YsepayTrusteeshipFastPayResponse)
