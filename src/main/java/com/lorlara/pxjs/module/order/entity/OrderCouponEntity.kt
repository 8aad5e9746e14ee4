package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

data class OrderCouponEntity(
    @SerializedName("coupon_id")
    val couponId: Int,
    val name: String = "",
    val money: Double = 0.0,
    val condition: Double = 0.0,
    @SerializedName("type_text")
    val typeText: String = "",
    @SerializedName("use_type_text")
    val areaTypeText: String = "",
    @SerializedName("use_start_time_text")
    val startTime: String = "",
    @SerializedName("use_end_time_text")
    val endTime: String = "",
    @SerializedName("use_type_long_text")
    val descText: String? = null
){
    /**
     * Declared in the class body, so equals, hashCode, copy and toString ignore it and a copy
     * starts with false.
     */
    var shown = false
}
