/*
 * Holds a status node's drawable resource id, name and mutable refund-button flag; the node has no
 * children.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class OrderDetailStatusEntity(
    val drawableResId: Int = 0,
    val name: String = "",
    var showRefundButton: Boolean = false
) : BaseNode(){
    override var childNode: MutableList<BaseNode>? = null
}
