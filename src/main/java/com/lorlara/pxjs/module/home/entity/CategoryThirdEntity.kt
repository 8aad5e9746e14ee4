/*
 * Models a third-level category as a BaseNode whose childNode is always null.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class CategoryThirdEntity(
    val id: Int,
    val name: String = "",
    val image: String = ""
) : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
