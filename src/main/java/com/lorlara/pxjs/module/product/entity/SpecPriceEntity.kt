/*
 * Holds one priced variant of a product as Gson reads it, with snake_case JSON keys mapped through
 * SerializedName and Serializable so it can be passed whole.
 */
package com.lorlara.pxjs.module.product.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Prices stay strings as received. storeCount accepts either store_count or stock_num. group_price
 * has no annotation and keeps its JSON spelling. Only shareEarn may be null.
 */
data class SpecPriceEntity(
    val id: Int,
    val key: String = "",
    @SerializedName("key_name")
    val keyName: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    val group_price: String = "",
    val price: String = "",
    @SerializedName(value = "store_count", alternate = ["stock_num"])
    val storeCount: Int = 0,
    @SerializedName("spec_img")
    val specImage: String = "",
    @SerializedName("share_earn")
    val shareEarn: String?= null,
    @SerializedName("cost_price")
    val costPrice: String =""
): Serializable
