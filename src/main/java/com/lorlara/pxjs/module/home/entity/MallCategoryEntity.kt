/*
 * Groups banners, top shops, shops and goods, with the JSON key top_shops mapped onto topShop.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class MallCategoryEntity(
    val banner: MutableList<BannerEntity> = mutableListOf(),
    @SerializedName(value = "top_shops")
    val topShop: MutableList<MallShopEntity> = mutableListOf(),
    val shops: MutableList<MallCategoryShopEntity> = mutableListOf(),
    val goods: MutableList<SearchProductEntity> = mutableListOf()
) {
    /**
     * These flags are declared in the body, so equals, hashCode, toString and copy ignore them.
     */
    var loadMore: Boolean = false

    var hasMore: Boolean = true
}
