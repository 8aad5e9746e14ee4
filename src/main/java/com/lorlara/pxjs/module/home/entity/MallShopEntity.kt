/*
 * Shop with its product list, mapped from the shop_name and shop_img keys, used as a list adapter
 * node.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class MallShopEntity(
    val id :Int,
    @SerializedName("shop_name")
    val shopName:String = "",
    @SerializedName("shop_img")
    val shopImg:String = "",
    val goods:MutableList<SearchProductEntity> = mutableListOf()):BaseNode(){
    /**
     * A null childNode keeps goods out of the node tree.
     */
    override var childNode:MutableList<BaseNode>? = null
}
