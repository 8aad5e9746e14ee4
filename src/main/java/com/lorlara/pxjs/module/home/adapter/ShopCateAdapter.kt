/*
 * Builds a two-level category tree for one shop. ShopCategoryEntity nodes are drawn full-width by
 * ShopSecondProvider, and every other node is drawn by ShopThirdProvider, which receives the shop
 * name and id.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.lorlara.pxjs.module.home.entity.ShopCategoryEntity

class ShopCateAdapter(private val shopName: String = "", private val shopId: Long = 0L) :
    BaseNodeAdapter() {

    companion object {
        /**
         * These are the values getItemType returns, so the registered providers must report
         * matching view types.
         */
        val TYPE_SECOND = 0
        val TYPE_THIRD = 1
    }

    init {
        addFullSpanNodeProvider(ShopSecondProvider())
        addNodeProvider(ShopThirdProvider(this.shopName, shopId))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is ShopCategoryEntity -> TYPE_SECOND
            else -> TYPE_THIRD
        }
    }
}
