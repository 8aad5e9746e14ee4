/*
 * Holds one ranked product and its shop, read from snake_case JSON keys.
 */
package com.lorlara.pxjs.module.product.entity

import com.google.gson.annotations.SerializedName

/**
 * id and shopId lack defaults, so there is no no-argument constructor, and Gson leaves missing
 * string fields null instead of empty.
 */
data class RankProductEntity(
    val id: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val image: String = "",
    val price: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    @SerializedName("is_new")
    val isNew: String = "",
    @SerializedName("share_earn")
    val shareEarn: String = "",
    @SerializedName("shop_id")
    val shopId: Long,
    @SerializedName("shop_name")
    val shopName: String = "",
    val rank: Int = 0
)
