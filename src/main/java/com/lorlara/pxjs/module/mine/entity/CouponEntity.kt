/*
 * Gson-mapped coupon: amount, threshold, type and area texts, validity window and claim state,
 * under JSON names that differ from the property names.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class CouponEntity(
    val id: Long,
    val name: String = "",
    val money: Double = 0.0,
    val condition: Double = 0.0,
    @SerializedName("type_text")
    val typeText: String = "",
    @SerializedName("use_type_text")
    val areaTypeText: String = "",
    @SerializedName("use_type")
    val useType: String? = "",
    val params: Long? = 0,
    @SerializedName("use_start_time_text")
    val startTime: String = "",
    @SerializedName("use_end_time_text")
    val endTime: String = "",
    @SerializedName("is_get")
    var isGet: Boolean = true,
    var isSelect: Boolean,
    @SerializedName("use_type_long_text")
    val descText: String? = null,
) {
    /**
     * Body property, excluded from equals, hashCode and copy.
     */
    var shown = false
}
