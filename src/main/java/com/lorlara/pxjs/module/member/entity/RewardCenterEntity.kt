/*
 * Reward center data parsed by Gson: an optional task, a completion flag, and an order count and
 * amount.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class RewardCenterEntity(
    val task: RewardTaskEntity? = null,
    @SerializedName("is_complete")
    val complete: Boolean = false,
    @SerializedName("order_total")
    val orderAmount: Double = 0.0,
    @SerializedName("order_num")
    val orderCount: Int = 0
)
