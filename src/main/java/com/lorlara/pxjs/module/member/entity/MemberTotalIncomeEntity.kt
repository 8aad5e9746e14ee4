/*
 * Member income totals, with total kept as a String and the other amounts as Doubles.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class MemberTotalIncomeEntity(
    val total: String = "",
    val withdraw: Double = 0.0,
    @field:SerializedName("will_gain")
    val willGain: Double = 0.0
)
