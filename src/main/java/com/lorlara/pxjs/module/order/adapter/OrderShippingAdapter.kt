/*
 * Lists shipping tracking entries. The first entry is drawn in the main colour, and the connector
 * line is hidden under the last one. Both checks offset positions by headerLayoutCount, so header
 * views do not shift them.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.base.ShippingDetailEntity
import com.lorlara.pxjs.R

/**
 * Describe:物流详情适配器
 */
class OrderShippingAdapter : BaseQuickAdapter<ShippingDetailEntity, BaseViewHolder>(R.layout.item_order_shipping) {

    override fun convert(helper: BaseViewHolder, item: ShippingDetailEntity) {
        // The time after the first space is shown as the time. A value with no space is shown
        // whole.
        val split = item.time.split(" ")
        helper.setText(R.id.tvShippingDate, item.finalTime)
            .setText(R.id.tvShippingDetail, item.context)
            .setGone(R.id.line, helper.layoutPosition == data.lastIndex + headerLayoutCount)
            .setText(
                R.id.tvShippingTime, if (split.isNotEmpty() && split.size > 1) {
                    split[1]
                } else {
                    item.time
                }
            )
            .getView<TextView>(R.id.tvShippingDetail)
            .setTextColor(
                ContextCompat.getColor(
                    context,
                    if (helper.layoutPosition == headerLayoutCount) R.color.colorMain else R.color.colorDefaultText
                )
            )
    }
}
