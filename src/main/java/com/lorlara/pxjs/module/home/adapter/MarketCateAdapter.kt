/*
 * Shows a row of category tabs and marks one as selected by its row position, starting with the
 * first.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.NavigationEntity

class MarketCateAdapter :
    BaseQuickAdapter<NavigationEntity, BaseViewHolder>(R.layout.item_market_tab) {

    private var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: NavigationEntity) {
        helper.setText(R.id.tvMarketTab, item.name)
            .itemView.isSelected = selectedPosition == helper.layoutPosition
    }

    /**
     * Rebinds every row, so the previous tab's selected state is cleared as well as the new one
     * set.
     */
    fun selectPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int = selectedPosition
}
