/*
 * Shows a row of order tab titles and marks one of them as selected.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R

class OrderListTabAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_list_tab) {

    var selectedPosition = 0
        set(value) {
            // Rebinds all tabs only when the selection actually changes, so setting the same index
            // does no work.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun convert(helper: BaseViewHolder, item: String) {
        // The selected state on the item view lets its background and text selectors show the
        // active tab.
        helper.setText(R.id.tvOrderListTab, item)
            .itemView
            .isSelected = helper.layoutPosition == selectedPosition
    }
}
