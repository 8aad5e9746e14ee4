/*
 * Task terms parsed by Gson; unlike RewardCenterEntity, the order amount here arrives as a String,
 * not a Double.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class RewardTaskEntity(
    @SerializedName("order_num")
    val orderCount: Int = 0,
    @SerializedName("order_total")
    val orderAmount: String = "",
    @SerializedName("reward_money")
    val rewardMoney: String = "",
    @SerializedName("coupon_name")
    val couponName: String = ""
)
