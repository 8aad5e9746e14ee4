/*
 * Describes one shop's part of a cart order, read by Gson from snake_case JSON keys: shop info,
 * free-freight flag and fee, totals, goods and offered coupons. selectCoupon and orderDesc carry
 * no serialized name and are mutable, so the client sets them.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

/**
 * useCouponTotalPrice sits in the class body, so equals, hashCode, toString and copy ignore it.
 */
data class CartEntity(
    @SerializedName("shop_id")
    val shopId: Int,
    @SerializedName("shop_name")
    val shopName: String = "",
    @SerializedName("shop_img")
    val shopImg: String = "",
    @SerializedName("is_free_shipping")
    val isFreeFreight: Boolean = true,
    @SerializedName("shop_shipping_fee")
    val freight: Double = 0.0,
    @SerializedName("shop_total_num")
    val shopTotalNum: Int = 0,
    @SerializedName("shop_total_fee")
    val shopTotalFee: Double = 0.0,
    @SerializedName("shop_cut_fee")
    val cutPrice: String? = null,
    @SerializedName("knock_price")
    val knock_price: String? = null,
    @SerializedName("goods_list")
    var goodsList: List<OrderGoodsEntity> = ArrayList(),
    @SerializedName("coupon_list")
    val couponList: List<OrderCouponEntity> = ArrayList(),
    var selectCoupon: OrderCouponEntity? = null,
    var orderDesc: String? = ""
) {
    //使用优惠卷后
    var useCouponTotalPrice = 0.0
}
