/*
 * One hot good parsed from JSON, where SerializedName maps snake_case keys such as goods_name and
 * share_earn onto these fields, and BaseNode lets a node adapter list it.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

/**
 *  hot good node list which display in grid layout
 */
data class HotGoodEntity(
    val id: Int,
    @SerializedName(value = "goods_name")
    val goodName: String = "",
    val image: String = "",
    @SerializedName(value = "is_new")
    val isNew: String = "",
    @SerializedName(value = "market_price")
    val marketPrice: String = "",
    val price: String = "",
    @SerializedName(value = "share_earn")
    val shareEarn: String = ""
) : BaseNode() {
    /**
     * A null childNode marks this node as having no children.
     */
    override val childNode: MutableList<BaseNode>? = null
}
