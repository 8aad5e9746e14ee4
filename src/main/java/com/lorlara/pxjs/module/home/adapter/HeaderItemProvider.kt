/*
 * Binds market category section headers of view type 0 and opens that category's product list when
 * its more view is tapped.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.MarketCateListEntity
import com.lorlara.pxjs.module.home.ui.ProductListActivity

class HeaderItemProvider : BaseNodeProvider() {

    override val itemViewType = 0

    override val layoutId = R.layout.item_second_header

    init {
        // Only views registered here reach onChildClick.
        addChildClickViewIds(R.id.tvMarketCategoryMore)
    }



    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? MarketCateListEntity)?.run {
            helper.setText(R.id.tvMarketCategoryTitle, name)
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        if (view.id == R.id.tvMarketCategoryMore) {
            (data as? MarketCateListEntity)?.run {
                // Passes the category name and id to the list screen.
                ProductListActivity.categoryOpen(context, name, id)
            }
        }
    }

}
