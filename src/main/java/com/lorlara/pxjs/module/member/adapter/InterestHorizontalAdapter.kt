/*
 * Builds a vertical list with two row kinds from InterestEntity items. Type 0 rows show an
 * optional title above a nested horizontal list. Type 1 rows are a footer whose label switches
 * between close and pull texts. Each InterestViewHolder owns its own InterestItemAdapter. That
 * adapter is attached to the nested RecyclerView once, when the holder is created, and is refilled
 * with the item's content on every bind.
 */
package com.lorlara.pxjs.module.member.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.InterestEntity

class InterestHorizontalAdapter : BaseMultiItemQuickAdapter<InterestEntity, InterestViewHolder>(null) {

    init {
        addItemType(0, R.layout.item_interest_horizontal_rv)
        addItemType(1, R.layout.item_interest_footer)
        // Registers the footer label so that taps on it reach the adapter's child-click listener.
        addChildClickViewIds(R.id.tvInterestFooter)
    }

    override fun onItemViewHolderCreated(viewHolder: InterestViewHolder, viewType: Int) {
        when (viewType) {
            0 -> {
                val rv = viewHolder.getView<RecyclerView>(R.id.rvInterest)
                rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
                rv.adapter = viewHolder.adapter
            }
        }
    }

    override fun convert(helper: InterestViewHolder, item: InterestEntity) {
        when(item.itemType) {
            0 -> {
                helper.setGone(R.id.tvInterestTitle, item.title.isNullOrEmpty())
                    .setText(R.id.tvInterestTitle, item.title)
                helper.adapter.setNewData(item.content)
                // Reset the horizontal list back to its start when the row is rebound
                helper.getView<RecyclerView>(R.id.rvInterest).scrollBy(-10000, 0)
            }
            1 -> {
                // The row's selected state follows expand, so it stays in step with the label
                // chosen below.
                helper.itemView.isSelected = item.expand
                helper.setText(R.id.tvInterestFooter, if (item.expand) R.string.click_to_close else R.string.click_to_pull)
            }
        }
    }

}
