/*
 * Holds shipping code, name, number and time as strings in one childless list node, all defaulting
 * to empty.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class OrderDetailUIShippingEntity(
    val shippingCode: String = "",
    val shippingName: String = "",
    val shippingNumber: String = "",
    val shippingTime: String = "",
) : BaseNode(){
    override var childNode: MutableList<BaseNode>? = null
}
