/*
 * Mixes full-width header nodes and product nodes in one list, each bound by its own node
 * provider.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.pxjs.module.home.entity.SellEntity

class SecondProductListAdapter : BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(HeaderItemProvider())
        addNodeProvider(SecondProductProvider())
    }

    /**
     * SellEntity gives type 1 and any other node gives 0; these must match the providers'
     * itemViewType values.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int = if (data[position] is SellEntity) {
        1
    } else {
        0
    }
}
