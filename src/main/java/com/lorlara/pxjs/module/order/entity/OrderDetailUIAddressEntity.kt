/*
 * Holds consignee, image, mobile and address strings as a childless list node, each defaulting to
 * empty.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class OrderDetailUIAddressEntity(
    val consignee: String = "",
    val image: String = "",
    val mobile: String = "",
    val address: String = ""

) : BaseNode() {
    override var childNode: MutableList<BaseNode>? = null
}
