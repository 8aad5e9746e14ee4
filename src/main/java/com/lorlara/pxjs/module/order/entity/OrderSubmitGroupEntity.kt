/*
 * Holds the group order confirmation payload: share id, group strings, totals, coupons, one goods
 * item and an optional address.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

/**
 * groups and goods have no SerializedName, so Gson matches them by their Kotlin names; unlike the
 * detail entity's lists, these are mutable.
 */
data class OrderSubmitGroupEntity(@SerializedName("share_id") val shareId: Int = 0,
                                  val groups: MutableList<String> = arrayListOf(),
                                  @SerializedName("total_fee") val goodsTotalFee: Double = 0.0,
                                  @SerializedName("total_num") val goodsTotalNum: Int = 0,
                                  @SerializedName("coupon_list") val couponList: MutableList<OrderCouponEntity> = arrayListOf(),
                                  val goods: OrderGoodsEntity? = null, var address: OrderAddressEntity? = null) {

}
