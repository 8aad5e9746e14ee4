/*
 * Carries the fields of a fast-pay reply, with every value, including amount and statuses, kept as
 * a String.
 */
package com.lorlara.pxjs.module.order.entity

data class YsepayTrusteeshipFastPayResponse(
    val code: String,
    val msg: String,
    val need_sms_confirm: String,
    val out_trade_no: String,
    val pay_status: String,
    val paysn: String,
    val total_amount: String,
    val trade_no: String,
    val trade_status: String
)
