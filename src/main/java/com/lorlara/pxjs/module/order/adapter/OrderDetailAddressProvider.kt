/*
 * Binds the address row of the order detail list: the consignee, mobile and address of an
 * OrderDetailUIAddressEntity go into the three text views of item_order_detail_address.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderDetailUIAddressEntity

class OrderDetailAddressProvider : BaseNodeProvider() {
    override val itemViewType: Int = OrderDetailAdapter.TYPE_ADDRESS

    override val layoutId: Int = R.layout.item_order_detail_address

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? OrderDetailUIAddressEntity)?.run {
            // A node of another class fails the safe cast and leaves the row unchanged.
            helper.setText(R.id.tvOrderDetailName, this.consignee)
                    .setText(R.id.tvOrderDetailPhone, this.mobile)
                    .setText(R.id.tvOrderDetailAddress, this.address)
        }
    }
}
