/*
 * Shows each orderInfo string as a label and content pair in one row.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R

class OrderDetailInfoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_order_detail_info) {
    override fun convert(helper: BaseViewHolder, item: String) {
        if (item.isNotEmpty()) {
            // Split "label:content" at the first colon, keeping the colon with the label
            val index = item.indexOf(":")
            // For example, "Order No:123" has index 8, giving "Order No:" and "123". Empty
            // strings, and those with no colon or with a colon first, set no text.
            if (index > 0) helper.setText(R.id.tvOrderDetailInfoType, item.substring(0, index + 1))
                    .setText(R.id.tvOrderDetailInfoContent, item.substring(index + 1, item.length))
        }
    }
}
