/*
 * Describes one visited goods entry, keeping prices, earnings and the new flag as Strings.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class VisitLogEntity(
        val id: Long,
        @SerializedName("goods_id")
        val goodsId: Long,
        @SerializedName("goods_name")
        val goodsName: String = "",
        val price: String? = "",
        val image: String = "",
        @SerializedName("is_new")
        val isNew: String = "",
        @SerializedName("share_earn")
        val shareEarn: String = "",
        @SerializedName("market_price")
        val marketPrice: String = ""
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var selected: Boolean = false
}
