/*
 * Binds after-sale refund records into list rows with load-more paging, and reports taps on the
 * shop name, product image and shop image as child clicks. Each row shows shop, goods, refund
 * amount and a status label whose text and colour both come from the numeric status.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.RefundListEntity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 售后服务列表适配器
 */
class AfterSaleAdapter : BaseQuickAdapter<RefundListEntity, BaseViewHolder>(R.layout.item_after_sale), LoadMoreModule {
    init {
        addChildClickViewIds(R.id.tvAfterSaleShopName, R.id.ivAfterSaleProduct, R.id.ivAfterSaleShop)
    }

    override fun convert(helper: BaseViewHolder, item: RefundListEntity) {
        // A record without a shop shows the sell_owner string instead of a shop name.
        helper.setText(R.id.tvAfterSaleShopName, item.shop?.shopName ?: context.getString(R.string.sell_owner))
                .setText(R.id.tvAfterSaleType, item.typeText)
                .setText(R.id.tvAfterSaleProductName, item.goods?.goodsName)
                .setText(R.id.tvAfterSaleProductSpec, item.goods?.specValue)
                .setText(R.id.tvAfterSaleRefundAmount, SpanUtil.setPrefixMoneyStr("退款:", item.refundMoney))
                .setText(R.id.tvAfterSaleStatus, getStatusText(item.status))
                .setTextColorRes(R.id.tvAfterSaleStatus, if (item.status == 4 || item.status == 5) {
                    R.color.colorGradientMain
                } else {
                    R.color.colorDefaultText
                })
        ImageUtils.loadCircleImage(context, helper.getView(R.id.ivAfterSaleShop), item.shop?.shopImg ?: "")
        ImageUtils.loadRoundCornerImage(context, helper.getView(R.id.ivAfterSaleProduct), item.goods?.image ?: "")
    }

    /**
     * 状态
     */
    private fun getStatusText(status: Int): String {
        // Any status not listed below, such as 0 or 7, falls back to the waiting label.
        var stringRes = R.string.refund_waiting
        when (status) {
            1 -> stringRes = R.string.refund_grand
            2 -> stringRes = R.string.refund_back
            3 -> stringRes = R.string.refund_receive

            -1 -> stringRes = R.string.refund_deny
            -2 -> stringRes = R.string.refund_cancel

            4 -> stringRes = R.string.refund_change_finish
            5 -> stringRes = R.string.refund_refund_finish
        }
        return context.getString(stringRes)
    }
}
