/*
 * Binds second-level shop category nodes to a single text label that shows the category name. It
 * declares no onClick of its own.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.ShopCategoryEntity

class ShopSecondProvider : BaseNodeProvider() {
    /**
     * Shares ShopCateAdapter's type constant, so that adapter's second-level nodes are bound here.
     */
    override val itemViewType: Int
        get() = ShopCateAdapter.TYPE_SECOND
    override val layoutId: Int
        get() = R.layout.item_shop_cate_second

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        if (data is ShopCategoryEntity) {
            helper.setText(R.id.tvShopCateName, data.name)
        }
    }
}
