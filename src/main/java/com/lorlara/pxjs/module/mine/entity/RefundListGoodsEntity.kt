/*
 * Holds a refunded item's goods id, name, spec text and image.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills specValue from the JSON key spec_key_name.
 */
data class RefundListGoodsEntity(
    @SerializedName("goods_id")
    val goodsId: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    @SerializedName("spec_key_name")
    val specValue: String = "",
    val image: String = ""
) {
}
