/*
 * Lists market categories. Each row has a title, a "more" link and its own three-column product
 * grid fed by the holder's nested adapter. Tapping the link opens the product list for that
 * category's name and id.
 */
package com.lorlara.pxjs.module.home.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.MarketCateListEntity
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.utils.GridItemDecoration

class MarketListAdapter2 :
    BaseQuickAdapter<MarketCateListEntity, MarketCateViewHolder>(R.layout.item_market_list) {

    init {
        addChildClickViewIds(R.id.tvMarketCategoryMore)
        setOnItemChildClickListener { _, _, position ->
            ProductListActivity.categoryOpen(context, data[position].name, data[position].id)
        }
    }

    override fun convert(helper: MarketCateViewHolder, item: MarketCateListEntity) {
        helper.setText(R.id.tvMarketCategoryTitle, item.name)
        // replaceData swaps the nested adapter's whole list, so a recycled holder shows only this
        // category's goods.
        helper.adapter.replaceData(item.goods)
    }

    /**
     * Runs once per created holder, so the grid, its spacing decoration and its adapter are
     * attached only once. Doing this in convert would stack a new decoration on every bind.
     */
    override fun onItemViewHolderCreated(viewHolder: MarketCateViewHolder, viewType: Int) {
        viewHolder.getView<RecyclerView>(R.id.rvMarketCategoryProduct).let { rv ->
            rv.layoutManager = GridLayoutManager(rv.context, 3).apply {
                spanSizeLookup.isSpanIndexCacheEnabled = true
            }
            rv.addItemDecoration(
                GridItemDecoration(
                    ScreenUtil.dip(rv.context, 20),
                    ScreenUtil.dip(rv.context, 10)
                )
            )
            rv.adapter = viewHolder.adapter
        }
    }
}
