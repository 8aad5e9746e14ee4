/*
 * Named goods group acting as a node in a list adapter tree.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class MarketCateListEntity(
    val id :Int,
    val name :String = "",
    val goods:MutableList<SellEntity> = mutableListOf()):BaseNode(){
    /**
     * The cast does not copy, so the node children and goods are one list.
     */
    override val childNode: MutableList<BaseNode>
        get() = goods as MutableList<BaseNode>
}
