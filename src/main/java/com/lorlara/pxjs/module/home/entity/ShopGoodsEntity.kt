package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 店铺商品实体
 */
data class ShopGoodsEntity(
    val id: Int,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val image: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "0.0",
    val price: String = "0.0",
    @SerializedName("is_new")
    val isNew: String = "0",
    @SerializedName("share_earn")
    val shareEarn: String = "0",
    @SerializedName("sales_sum")
    val saleCount: Int = 0,
    @SerializedName("store_count")
    val storeCount: Int = 0

): Serializable
