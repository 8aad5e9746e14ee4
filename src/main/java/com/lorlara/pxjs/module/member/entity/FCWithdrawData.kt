/*
 * Groups an integer score, rule text and a list of FCWithdrawListData options; all default to zero
 * or empty.
 */
package com.lorlara.pxjs.module.member.entity

class FCWithdrawData(

    val score: Int = 0,
    val rule: String = "",
    val list: MutableList<FCWithdrawListData> = mutableListOf()

)
