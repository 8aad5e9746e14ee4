/*
 * Describes one shop product parsed by Gson and shown as an item in a multi-type adapter list.
 * Prices, the new flag and earnings all arrive as strings.
 */
package com.lorlara.pxjs.module.product.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class ShopGoodsEntity(
    val id: Int,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val image: String = "",
    @SerializedName("is_new")
    val isNew: String = "",
    @SerializedName("share_earn")
    val shareEarn: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    val price: String = ""
) : MultiItemEntity {
    /**
     * These body properties are outside the constructor, so equals, hashCode and copy ignore them.
     */
    var shopName: String? = null
    var shopId: Long? = null
    /**
     * The adapter picks this item's view type from this value, which defaults to 0.
     */
    override var itemType: Int = 0
}
