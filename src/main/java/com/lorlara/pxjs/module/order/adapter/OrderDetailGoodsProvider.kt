/*
 * Binds one purchased item row of the order detail list and routes its taps. A tap on the refund
 * button reaches onChildClick, which hands the entity to the onRefund callback passed in by
 * OrderDetailAdapter. A tap elsewhere on the row reaches onClick, which opens a detail screen for
 * the goods.
 */
package com.lorlara.pxjs.module.order.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.group.ui.GroupDetailActivity
import com.lorlara.pxjs.module.order.entity.OrderListGoodsEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class OrderDetailGoodsProvider(private val onRefund: (OrderListGoodsEntity) -> (Unit)) : BaseNodeProvider() {
    override val itemViewType: Int = OrderDetailAdapter.TYPE_GOODS
    override val layoutId: Int = R.layout.item_order_goods

    /**
     * Computed once from 20 through ScreenUtil.dip and used as the left and right padding of each
     * bound row, with zero top and bottom.
     */
    private var padding = ScreenUtil.dip(BaseApplication.INSTANCE, 20)

    init {
        // Registering the button id is what makes taps on it reach onChildClick.
        addChildClickViewIds(R.id.tvOrderGoodsRefund)
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        helper.itemView.setPadding(padding, 0, padding, 0)
        (data as? OrderListGoodsEntity)?.run {
            // Quantity shows as x plus the count, so goodsNum 3 gives "x3". The refund button is
            // gone when showRefundButton is false, and its text comes from getRefundStatus.
            val image = helper.setText(R.id.tvOrderGoodsTitle, this.goodsName)
                    .setText(R.id.tvOrderGoodsSpec, this.specValue)
                    .setText(R.id.tvOrderGoodsPrice, SpanUtil.setMoneySymbol(this.goodsPrice))
                    .setText(R.id.tvOrderGoodsNum, "x${this.goodsNum}")
                    .setGone(R.id.tvOrderGoodsRefund, !this.showRefundButton)
                    .setText(R.id.tvOrderGoodsRefund, getRefundStatus(this.refundStatus))
                    .getView<ImageView>(R.id.ivOrderGoodsImage)
            // Earnings text is set only when positive; with null or zero the view is cleared, so a
            // recycled row does not keep another item's amount.
            if (shareEarn != null && shareEarn > 0) {
                helper.setText(R.id.tvOrderGoodsEarn, SpanUtil.setPrefixMoneyStr(money = shareEarn.toDouble().toString()))
            } else {
                helper.setText(R.id.tvOrderGoodsEarn, "")
            }
            ImageUtils.loadRoundCornerImage(context, image, this.image)
        }
    }

    /**
     * Codes 1 to 4 each pick their own refund string; every other code, including 0, falls back to
     * R.string.order_refund.
     */
    private fun getRefundStatus(refundStatus: Int): String {
        return when (refundStatus) {
            1 -> BaseApplication.INSTANCE.getString(R.string.refund_status_ing)
            2 -> BaseApplication.INSTANCE.getString(R.string.refund_status_done)
            3 -> BaseApplication.INSTANCE.getString(R.string.refund_status_fail)
            4 -> BaseApplication.INSTANCE.getString(R.string.refund_status_back)
            else -> BaseApplication.INSTANCE.getString(R.string.order_refund)
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        when (view.id) {
            R.id.tvOrderGoodsRefund -> (data as? OrderListGoodsEntity)?.run { onRefund(this) }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        (data as? OrderListGoodsEntity)?.run {
            // isGroup decides the target: false passes goodsId as an Int to ProductDetailActivity,
            // and true passes it as a String to GroupDetailActivity.
            if (!this.isGroup)
                ProductDetailActivity.normalProduct(context, this.goodsId.toInt())
            else
                GroupDetailActivity.normalProduct(context, this.goodsId.toString())
        }
    }
}
