/*
 * A leaf node with no fields, whose childNode stays null.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode

class HotGoodsHeaderEntity : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
