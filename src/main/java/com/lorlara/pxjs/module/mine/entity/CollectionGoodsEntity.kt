/*
 * Describes one collected goods item, mapping snake_case JSON keys onto camelCase properties
 * through Gson's SerializedName.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

/**
 * Prices and the new flag stay strings; shareSwitch and shareUrl are nullable, unlike the other
 * defaulted fields.
 */
data class CollectionGoodsEntity(
    val id: Long,
    @SerializedName("shop_id")
    val shopId: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    val price: String = "",
    val image: String = "",
    @SerializedName("is_new")
    val isNew: String = "",
    @SerializedName("share_earn")
    val shareEarn: String = "",
    @SerializedName("share_content")
    val shareContent: String = "",
    @SerializedName("share_images")
    val shareImages: MutableList<String> = mutableListOf(),
    @SerializedName("shop_name")
    val shopName: String = "",
    //店铺一键分销开关
    @SerializedName("share_switch")
    val shareSwitch: Int? = null,
    //分销码链接
    @SerializedName("share_url")
    val shareUrl: String? = null
) {
    /**
     * Body property, so it is mutable local state left out of equals, hashCode and copy.
     */
    var selected = false
}
