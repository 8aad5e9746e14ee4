/*
 * Holds rebate statistics for five periods, deserialized by Gson; any period missing from the JSON
 * stays null rather than zeroed.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class RebateIncomeEntity(
    val total: RebateStatisticsEntity? = null,
    val today: RebateStatisticsEntity? = null,
    val yesterday: RebateStatisticsEntity? = null,
    val month: RebateStatisticsEntity? = null,
    @SerializedName("last_month")
    val lastMonth: RebateStatisticsEntity? = null
)
