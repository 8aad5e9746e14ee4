/*
 * Describes goods attached to a post; Gson maps the snake_case keys onto camelCase properties.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class PublishGoodsEntity(
    val id: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val image: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    val price: String = "",
    @SerializedName("share_earn")
    val shareEarn: String = ""
)
