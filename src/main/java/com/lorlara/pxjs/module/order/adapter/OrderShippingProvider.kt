/*
 * Renders the shipping node of the order detail list, registered under
 * OrderDetailAdapter.TYPE_SHIPPING with its own layout. It shows the tracking code and carrier
 * name.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderDetailUIShippingEntity

/**
 * Describe:物流信息
 */
class OrderShippingProvider : BaseNodeProvider() {

    override val itemViewType: Int = OrderDetailAdapter.TYPE_SHIPPING
    override val layoutId: Int = R.layout.item_order_detail_shipping

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // Any other node type is left unbound.
        if (data is OrderDetailUIShippingEntity) {
            helper.setText(
                R.id.tvOrderShippingCode, if (data.shippingCode.isNotEmpty()) {
                    data.shippingCode
                } else {
                    "暂无物流信息"
                }
            )
                .setText(R.id.tvOrderShippingName, data.shippingName)
                .setGone(R.id.tvOrderShippingName, data.shippingName.isEmpty())
        }
    }
}
