/*
 * Shop record mapped from the shop_name and shop_img JSON keys, usable as a list adapter node.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class MallCategoryShopEntity(
    val id :Int,
    @SerializedName("shop_name")
    val shopName:String = "",
    @SerializedName("shop_img")
    val shopImg:String = ""
):BaseNode(){
    /**
     * A null childNode makes it a leaf node.
     */
    override var childNode:MutableList<BaseNode>? = null
}
