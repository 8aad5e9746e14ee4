/*
 * Holds order info text lines in one childless node; each instance defaults to its own new empty
 * list.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class OrderDetailUIEntity(
    val orderInfo: MutableList<String> = mutableListOf(),
) : BaseNode(){
    override var childNode: MutableList<BaseNode>? = null
}
