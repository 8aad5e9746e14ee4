/*
 * Pairs an out_trade_no with a protocol_no string, both required.
 */
package com.lorlara.pxjs.module.order.entity

data class BindingBankData(
    val out_trade_no: String,
    val protocol_no: String
)
