/*
 * Renders a two-level category tree, choosing a provider for each node by its type.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.pxjs.module.home.entity.CategoryThirdEntity

class CategoryAllRightAdapter : BaseNodeAdapter() {

    companion object {
        val TYPE_SECOND = 0
        val TYPE_THIRD = 1
    }

    init {
        addFullSpanNodeProvider(SecondCateProvider())
        addNodeProvider(ThirdCateProvider())
    }

    /**
     * CategoryThirdEntity nodes map to TYPE_THIRD and any other node to TYPE_SECOND; each value
     * must match the itemViewType of a registered provider.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is CategoryThirdEntity -> TYPE_THIRD
            else -> TYPE_SECOND
        }
    }

}
