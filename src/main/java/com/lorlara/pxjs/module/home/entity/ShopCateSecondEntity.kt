/*
 * Category record for a node adapter, with level and pid defaulting to 0.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class ShopCateSecondEntity(
    val id: Int,
    val name: String,
    val level: Int = 0,
    val pid: Int = 0,
    val image: String = ""
) : BaseNode() {
    /**
     * childNode is a var, so sub-nodes can be set after construction; while it is null the node
     * has no children.
     */
    override var childNode: MutableList<BaseNode>? = null
}
