/*
 * Tree node for the adapter library, whose child list starts empty.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode

class SellDataEntity : BaseNode() {
    override val childNode: MutableList<BaseNode> = mutableListOf()
}
