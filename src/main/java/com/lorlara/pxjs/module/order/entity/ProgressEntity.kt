/*
 * Progress record shown as a tree node: people counts as strings, a mutable end time and a
 * nullable status.
 */
package com.lorlara.pxjs.module.order.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class ProgressEntity(val people: String = "",
                          val actual_people: String = "",
                          var end_time: Long = 0L,
                          val status: Int? = 0) : BaseNode() {
    /**
     * Always null, so the adapter treats each entry as a leaf.
     */
    override val childNode: MutableList<BaseNode>? = null
}
