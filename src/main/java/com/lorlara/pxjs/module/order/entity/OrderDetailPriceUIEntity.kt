/*
 * Carries an order's fright, coupon, total and knockPrice strings as one list node with no child
 * nodes.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class OrderDetailPriceUIEntity(
    val fright: String = "",
    val couponPrice: String = "",
    val totalAmount: String = "",
    val knockPrice: String = ""
) : BaseNode(){
    override var childNode: MutableList<BaseNode>? = null
}
