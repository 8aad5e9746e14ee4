/*
 * Maps a shop from JSON with Gson, where each SerializedName key differs from its Kotlin property
 * name.
 */
package com.lorlara.pxjs.module.product.entity

import com.google.gson.annotations.SerializedName

data class ShopEntity(
    val id: Int,
    @SerializedName("shop_name")
    val shopName: String = "",
    @SerializedName("shop_img")
    val shopImg: String = "",
    @SerializedName("businessicence_img")
    val licenceImg: String? = null,
    @SerializedName("shop_goods")
    val shopGoods: MutableList<ShopGoodsEntity> = arrayListOf()
)
