/*
 * Describes one product row in the cart as a leaf node of the adapter's node tree, with Gson
 * mapping snake_case JSON keys onto the fields. Prices and the new and on-sale flags stay strings,
 * while goodsNumber is mutable so the quantity can change in place. The body members selected and
 * isGoodsOnSale are left out of equals and copy; isGoodsOnSale is true only when goodsOnSale is
 * "1", and false for "0" or null.
 */
package com.lorlara.pxjs.module.cart.entity

import android.text.TextUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class CartProductEntity(
    @SerializedName("cart_id")
    val cartId: Long = 0L,

    /**
     * id
     */
    @SerializedName("goods_id")
    val goodsId: Int,

    /**
     * 商品名称
     */
    @SerializedName("goods_name")
    val goodsName: String = "",

    /**
     * 商品图片
     */
    val image: String = "",

    @SerializedName("share_earn")
    val shareEarn: String = "",

    /**
     * 是否新款
     */
    @SerializedName("is_new")
    val isNew: String = "0",

    /**
     * 市场价格
     */
    @SerializedName("market_price")
    val marketPrice: String = "",

    /**
     * 商品价格
     */
    @SerializedName("goods_price")
    val goodsPrice: String = "0.0",

    /**
     * 商品数量
     */
    @SerializedName("goods_num")
    var goodsNumber: Int,

    /**
     * spec_key_name
     */
    @SerializedName("spec_key_name")
    val specName: String = "",

    /**
     * 上架标记，"1" 为上架
     */
    @SerializedName("is_show")
    val goodsOnSale: String? = null,

    /**
     * store_count
     */
    @SerializedName("store_count")
    val storeCount: Int? = null,
) : BaseNode() {

    /**
     * Always null, so this node never has children and stays a leaf.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

    /**
     * 是否选中
     */
    var selected = false

    /**
     * 商品是否上架
     */
    val isGoodsOnSale: Boolean
        get() = TextUtils.equals(goodsOnSale, "1")

}
