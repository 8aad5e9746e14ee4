/*
 * Holds the order confirmation payload that Gson reads: totals, coupons and cart lines, plus an
 * address and selected coupon the client can set.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

data class OrderSubmitDetailEntity(@SerializedName("share_id") val shareId: Int = 0,
                             @SerializedName("goods_total_num") val goodsTotalNum: Int = 0,
                             @SerializedName("goods_total_fee") val goodsTotalFee: Double = 0.0,
                             @SerializedName("coupon_list") val couponList: List<OrderCouponEntity> = arrayListOf(),
                             @SerializedName("cart_list") val cartList: List<CartEntity> = arrayListOf(),
                             var address: OrderAddressEntity? = null, var selectCoupon: OrderCouponEntity? = null) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it; it
     * starts as the string zero.
     */
    var useCouponTotalPrice = "0"
}
