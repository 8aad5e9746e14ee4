/*
 * Shows a mixed home list on the node adapter. getItemType maps each node's class to one of the
 * four ITEM_ constants, and the providers registered in init draw those types. Sell, header and
 * divider rows span the full grid width, while goods rows are added as normal items. Load-more
 * support comes from LoadMoreModule.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.pxjs.module.home.entity.HotGoodEntity
import com.lorlara.pxjs.module.home.entity.HotGoodsHeaderEntity
import com.lorlara.pxjs.module.home.entity.SellEntity

const val ITEM_SELL = 0
const val ITEM_HEADER = 1
const val ITEM_GOODS = 2
const val ITEM_DIVIDER_HEADER = 3

class HomeSellGoodAdapter : BaseNodeAdapter(), LoadMoreModule {

    init {
        addFullSpanNodeProvider(SellNodeProvider())
        addFullSpanNodeProvider(HeaderNodeProvider())
        addFullSpanNodeProvider(DividerHeaderProvider())
        addNodeProvider(GoodsNodeProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val entity = data[position]
        return when{
            entity is SellEntity -> ITEM_SELL
            entity is HotGoodEntity -> ITEM_GOODS
            entity is HotGoodsHeaderEntity -> ITEM_HEADER
            else -> ITEM_DIVIDER_HEADER
        }
    }

}
