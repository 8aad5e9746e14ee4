/*
 * Carries one refunded goods line read from JSON by Gson, with snake_case keys mapped to Kotlin
 * names.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

/**
 * Only goodsId has no default, and amounts stay as strings.
 */
data class RefundGoodsEntity(
    @SerializedName("goods_id") val goodsId: Long,
    @SerializedName("goods_name") val goodsName: String = "",
    val image: String = "",
    @SerializedName("spec_key_name") val specValue: String = "",
    @SerializedName("goods_num") val goodsNumber: Int = 0,
    @SerializedName("goods_price") val goodsPrice: String = "",
    @SerializedName("shipping_fee") val freight: String = "",
    @SerializedName("total_amount") val totalAmount: String = "",
)
