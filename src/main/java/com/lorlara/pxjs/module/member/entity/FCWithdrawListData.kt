/*
 * One withdraw option; isSelect is the only mutable field, so it can be toggled in place.
 */
package com.lorlara.pxjs.module.member.entity

data class FCWithdrawListData (
    val id: Int = 0,
    val money: String = "",
    val score: Int = 0,
    var isSelect: Boolean = false
)
