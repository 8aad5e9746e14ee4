/*
 * Holds a node list of shop entries and category entries. getItemType gives MallShopEntity nodes
 * TYPE_SHOP and every other node TYPE_ICON. init registers a full-span ShopProductProvider and a
 * normal ShopProvider to draw them.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.pxjs.module.home.entity.MallCategoryShopEntity
import com.lorlara.pxjs.module.home.entity.MallShopEntity

class MallCategoryShopAdapter : BaseNodeAdapter(), LoadMoreModule {

    init {
        addFullSpanNodeProvider(ShopProductProvider())
        addNodeProvider(ShopProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int = when(data[position]){
        is MallShopEntity -> {
            TYPE_SHOP
        }
        is MallCategoryShopEntity -> {
            TYPE_ICON
        }
        else -> {
            TYPE_ICON
        }
    }


    /**
     * These are plain vals rather than const, and they must match the item types the registered
     * providers report.
     */
    companion object{
        val TYPE_SHOP = 0
        val TYPE_ICON = 1
    }

}
