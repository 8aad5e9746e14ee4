/*
 * Describes a product with a numeric id, a name, a string new flag defaulting to "0", market and
 * selling prices kept as strings, and an image.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class MemberListProductEntity(
    val id: Int,
    @field : SerializedName("goods_name")
    val goodsName: String = "",
    @field : SerializedName("is_new")
    val isNew: String = "0",
    @field : SerializedName("market_price")
    val marketPrice: String = "0.0",
    val price: String,
    val image: String
)
