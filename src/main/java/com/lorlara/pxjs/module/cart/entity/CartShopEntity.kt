/*
 * Describes one shop group in the cart as a tree node holding its products, mapped from the shop
 * and goods_list JSON keys.
 */
package com.lorlara.pxjs.module.cart.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class CartShopEntity(

    /**
     * id
     */
    @SerializedName("shop_id")
    val shopId: Int,

    /**
     *  店铺名称
     */
    @SerializedName("shop_name")
    val shopName: String = "",

    /**
     *  店铺LOGO
     */
    @SerializedName("shop_img")
    val shopImg: String = "",

    @SerializedName("goods_list")
    val goodsList: MutableList<CartProductEntity> = mutableListOf(),

    ) : BaseNode() {

    /**
     * Starts as null and is not built from goodsList here.
     */
    override var childNode: MutableList<BaseNode>? = null
}
