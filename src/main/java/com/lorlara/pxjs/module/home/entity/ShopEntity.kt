/*
 * Shop details parsed from snake_case JSON keys, carrying the shop's goods and categories, and
 * Serializable.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only collectCount and isCollect are var, so the follow state can change on a loaded instance.
 */
data class ShopEntity(
    val id: Int,
    @SerializedName("shop_name")
    val shopName: String = "",
    @SerializedName("shop_img")
    val shopImg: String = "",
    @SerializedName("goods_count")
    val goodsCount: Int = 0,
    @SerializedName("collect_count")
    var collectCount: Int = 0,
    @SerializedName("is_collect")
    var isCollect: Boolean = false,
    val goods: List<ShopGoodsEntity> = arrayListOf(),
    val cat: List<ShopCateEntity> = arrayListOf()
) : Serializable
