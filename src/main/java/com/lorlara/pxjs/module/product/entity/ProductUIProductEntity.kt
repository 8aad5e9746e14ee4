/*
 * Carries product data as one list row of the product item type. SerializedName maps JSON keys
 * such as sales_sum and store_count onto differently named properties.
 */
package com.lorlara.pxjs.module.product.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson keeps
 * these empty values for any absent key.
 */
data class ProductUIProductEntity(
    @SerializedName("goods_name")
    val goodsName: String = "",
    val video: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    @SerializedName("sales_sum")
    val saleCount: Int = 0,
    @SerializedName("store_count")
    val storeCount: Int = 0,
    val images: List<String> = ArrayList(),
    val rank: Int = 0,
    val spec: List<SpecEntity> = ArrayList(),
    @SerializedName("spec_goods_price")
    val specPrice: List<SpecPriceEntity> = ArrayList(),
    @SerializedName("is_new")
    val isNew: String = "",
    @SerializedName("is_hot")
    val isHot: String = "",
    val service: List<ServiceTagEntity> = ArrayList(),
    val location: String = "",
    val price: String = ""
) : MultiItemEntity {
    override val itemType: Int = ITEM_TYPE_PRODUCT
}
