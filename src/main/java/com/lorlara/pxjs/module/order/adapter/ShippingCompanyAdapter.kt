/*
 * Single-choice list of shipping companies: tapping another row moves the selection, redraws every
 * row so only that one is marked selected, and passes its DeliveryEntity to onSelect.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.DeliveryEntity

class ShippingCompanyAdapter(
    val onSelect: (DeliveryEntity) -> Unit
) : BaseQuickAdapter<DeliveryEntity, BaseViewHolder>(R.layout.item_shipping_company, null) {

    /**
     * Starts at the first row, so that row shows as selected before any tap, without onSelect
     * being called.
     */
    private var selectedPosition = 0

    init {
        setOnItemClickListener { _, _, position ->
            if (selectedPosition != position) {
                selectedPosition = position
                notifyDataSetChanged()
                onSelect(data[position])
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: DeliveryEntity) {
        helper.setText(R.id.tvShippingCompany, item.name)
        helper.itemView.isSelected = selectedPosition == helper.layoutPosition
    }
}
