/*
 * Holds one item for sale as parsed from JSON, with its snake_case keys mapped by @SerializedName,
 * and as a BaseNode it can sit in a node-based adapter list.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

/**
 * isNew is the only nullable text field; childNode defaults to null, so the item has no nested
 * nodes.
 */
data class SellEntity(
    val id: Int,
    @SerializedName("goods_name")
    val goodName: String = "",
    val image: String = "",
    val price: String = "",
    @SerializedName("market_price")
    val marketPrice: String = "",
    @SerializedName("is_new")
    val isNew: String? = null,
    @SerializedName("share_earn")
    val shareEarn: String = "",
    @SerializedName("sales_sum")
    val salesSum: Int = 0,
    @SerializedName("store_count")
    val storeCount: Int = 0,
    override val childNode: MutableList<BaseNode>? = null
) : BaseNode()
