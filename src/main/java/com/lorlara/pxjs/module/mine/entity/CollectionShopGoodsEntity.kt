/*
 * Gson-mapped goods preview of a collected shop, tied to it by shop_id.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class CollectionShopGoodsEntity(
    val id: Long,
    @SerializedName("shop_id")
    val shopId: Long,
    val image: String = ""
)
