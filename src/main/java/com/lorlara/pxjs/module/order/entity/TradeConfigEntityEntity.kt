/*
 * Holds the is_open_balance_pay Int flag and a money string.
 */
package com.lorlara.pxjs.module.order.entity

data class TradeConfigEntityEntity(
    val is_open_balance_pay: Int,
    val money: String
)
