/*
 * Gson-mapped record of a collected shop, with snake_case JSON names mapped onto camelCase
 * properties, a goods preview list and a week-new flag.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class CollectionShopEntity(
    val id: Long,
    @SerializedName("shop_name")
    val shopName: String = "",
    @SerializedName("shop_img")
    val shopImg: String = "",
    @SerializedName("goods_count")
    val goodsCount: Int = 0,
    @SerializedName("collect_count")
    val collectCount: Int = 0,
    val goods: List<CollectionShopGoodsEntity> = arrayListOf(),
    @SerializedName("week_new")
    val weekNew: Boolean = false
) {
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore it.
     */
    var selected = false
}
