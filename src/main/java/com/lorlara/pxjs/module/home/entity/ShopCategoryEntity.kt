/*
 * A first-level shop category parsed by Gson, with its second-level categories read from the tmenu
 * key.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

/**
 * 店铺商品分类实体
 */
data class ShopCategoryEntity(
    val id: Int,
    val name: String = "",
    val pid: Int = 0,
    val level: Int = 0,
    val image: String = "",
    @SerializedName("tmenu")
    val child: List<ShopCateSecondEntity> = arrayListOf()
) : BaseNode() {
    /**
     * Starts null, so child is not exposed as tree nodes until assigned.
     */
    override var childNode: MutableList<BaseNode>? = null
}
