/*
 * Rebate totals for one period.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

/**
 * 返利统计
 */
data class RebateStatisticsEntity(
    @SerializedName("order_num")
    val orderCount: Int = 0,
    val total: Double = 0.0,
    val settle: Double = 0.0
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var typeString = ""
}
