package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

/**
 * Shop row parsed by Gson; SerializedName maps snake_case keys, and "id" lands in shopId.
 */
data class OrderDetailUIShopEntity(
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("shop_img") val shopImg: String = "",
    @SerializedName("id") val shopId: Long = 0L
) : BaseNode() {
    /**
     * Never assigned, so childNode stays null and this node has no children.
     */
    override var childNode: MutableList<BaseNode>? = null
}
