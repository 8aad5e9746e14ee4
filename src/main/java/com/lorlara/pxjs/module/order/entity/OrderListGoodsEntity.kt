/*
 * Holds one goods line of an order list. Gson fills it from snake_case JSON keys, and it is shown
 * as a tree node. Its mutable flags control refund and group display.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderListGoodsEntity(
    @SerializedName("goods_id")
    val goodsId: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    val image: String = "",
    @SerializedName("goods_num")
    val goodsNum: Int = 0,
    @SerializedName("goods_price")
    val goodsPrice: String = "",
    @SerializedName("spec_key_name")
    val specValue: String = "",
    @SerializedName("share_earn")
    val shareEarn: Double? = 0.0,
    var people: String,
    @SerializedName("refund_status")
    var refundStatus: Int = 0
) : Serializable, BaseNode() {

    var showRefundButton: Boolean = false

    val share_url: String = ""

    var isGroup = false

    /**
     * Stays null, so this node has no children and sits as a leaf in the tree.
     */
    override var childNode: MutableList<BaseNode>? = null
}
