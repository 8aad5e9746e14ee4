/*
 * Gson model of a member product's goods. It holds name, prices, images, stock, and the spec list
 * with per-spec prices from the product entities.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName
import com.lorlara.pxjs.module.product.entity.SpecEntity
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity

/**
 * id, goodsContent and marketPrice have no defaults, so no no-arg constructor exists and Gson may
 * skip the defaults, leaving absent keys null.
 */
data class MemberProductChildEntity(
    val id: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val price: String = "",
    val is_virtual: Int = 0,
    val image: String? = null,
    val images: MutableList<String> = mutableListOf(),
    @SerializedName("goods_content")
    val goodsContent: String,
    @SerializedName("market_price")
    val marketPrice: String?,
    @SerializedName("store_count")
    val storeCount: Int? = 0,
    @SerializedName("spec_goods_price")
    val specPrice: MutableList<SpecPriceEntity> = mutableListOf(),
    val spec: List<SpecEntity> = mutableListOf()
)
