/*
 * List entry pairing status and status_text with a mutable isGet and an optional nested
 * CouponEntity.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class CouponListEntity(
    val id: Long,
    val status: String = "",
    var isGet: Boolean,
    @SerializedName("status_text")
    val statusText: String = "",
    val coupon: CouponEntity? = null
)
