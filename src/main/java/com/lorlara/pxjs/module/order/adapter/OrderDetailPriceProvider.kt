/*
 * Binds the price summary row of the order detail list from an OrderDetailPriceUIEntity.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderDetailPriceUIEntity

class OrderDetailPriceProvider : BaseNodeProvider() {
    override val itemViewType: Int = OrderDetailAdapter.TYPE_PRICE
    override val layoutId: Int = R.layout.item_order_detail_price

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? OrderDetailPriceUIEntity)?.run {
            // fright, couponPrice, totalAmount and knockPrice each pass through
            // SpanUtil.setMoneySymbol before display, so all four amounts share one money format.
            // A node of another class leaves the row unchanged.
            helper.setText(R.id.tvOrderDetailFreight, SpanUtil.setMoneySymbol(this.fright))
                    .setText(R.id.tvOrderDetailCoupon, SpanUtil.setMoneySymbol(this.couponPrice))
                    .setText(R.id.tvOrderDetailRealPrice, SpanUtil.setMoneySymbol(this.totalAmount))
                    .setText(R.id.tvKnockPrice, SpanUtil.setMoneySymbol(this.knockPrice))
        }
    }
}
