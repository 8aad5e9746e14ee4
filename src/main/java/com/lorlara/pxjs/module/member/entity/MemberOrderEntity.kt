/*
 * Gson model of one member order item, holding its shipping, goods and amount fields, each bound
 * to a snake_case JSON key via SerializedName.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through a no-arg constructor and missing keys keep
 * these values, but explicit JSON nulls still arrive. Prices and amounts stay strings, and
 * specValue reads spec_key_name.
 */
data class MemberOrderEntity(
    val id: Long = 0L,
    @SerializedName("shipping_status")
    val shippingStatus: String? = "0",
    @SerializedName("shipping_code")
    val shippingCode: String? = "",
    @SerializedName("shipping_no")
    val shippingNo: String? = "",
    @SerializedName("goods_id")
    val goodsId: Long? = 0L,
    @SerializedName("goods_name")
    val goodsName: String? = "",
    val image: String? = "",
    @SerializedName("goods_num")
    val goodsNum: Int? = 0,
    @SerializedName("goods_price")
    val goodsPrice: String? = "",
    @SerializedName("spec_key_name")
    val specValue: String? = "",
    @SerializedName("order_amount")
    val orderAmount: String? = "",
    @SerializedName("order_status")
    val orderStatus: Int? = null
)
