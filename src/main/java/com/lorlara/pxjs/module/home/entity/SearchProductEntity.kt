/*
 * Describes one product in search results as Gson reads it, with snake_case keys mapped to
 * camelCase properties, covering its prices, its shop and its sharing details.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * Prices and the sales count are kept as strings, and the sales_sum key is read into saleCount,
 * whose name differs from the key.
 */
data class SearchProductEntity(
    val id: Int,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val image: String = "",
    val price: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    @SerializedName("is_new")
    val isNew: String? = null,
    @SerializedName("share_earn")
    val shareEarn: String? = "",
    @SerializedName("share_switch")
    val shareSwitch: Int? = null,
    @SerializedName("share_content")
    val shareContent: String? = "",
    @SerializedName("share_images")
    val shareImages: MutableList<String>? = null,
    @SerializedName("shop_id")
    val shopId: Int,
    @SerializedName("shop_name")
    val shopName: String = "",
    @SerializedName("share_url")
    val shareUrl: String = "",
    @SerializedName("sales_sum")
    val saleCount: String? = null
)
