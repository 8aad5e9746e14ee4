/*
 * Binds each member order entity to one item_member_order row, filling in the title, spec, prices,
 * quantities and thumbnail, and LoadMoreModule lets the list page in more orders. An empty spec
 * falls back to a default string, and two labels are shown or hidden from shippingStatus and
 * orderStatus.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.MemberOrderEntity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 会员中心，会员订单
 */
class MemberOrderAdapter : BaseQuickAdapter<MemberOrderEntity, BaseViewHolder>(
    R.layout.item_member_order
), LoadMoreModule {

    /**
     * Every view state is set on each bind because rows are recycled. The goods-earn view is
     * removed with GONE, while the team-earn view is only made invisible and keeps its space. With
     * shippingStatus "1" and orderStatus 2, the shipping label shows but the receive label stays
     * hidden; with orderStatus 1, both show.
     */
    override fun convert(helper: BaseViewHolder, item: MemberOrderEntity) {
        helper.setText(R.id.tvOrderTitle, item.goodsName)
            .setText(
                R.id.tvOrderRule,
                if (item.specValue.isNullOrEmpty()) context.getString(R.string.default_spec_value) else item.specValue
            )
            .setText(R.id.tvOrderPrice, SpanUtil.setMoneySymbol(item.goodsPrice ?: "", false))
            .setGone(R.id.tvOrderGoodsEarn, true)
            .setVisible(R.id.tvOrderTeamEarn, false)
            .setText(R.id.tvOrderBuyNum, "x" + item.goodsNum)
            .setText(R.id.tvMemberOrderNum, "共" + item.goodsNum + "件,合计")
            .setText(
                R.id.tvMemberOrderPrice,
                SpanUtil.setMoneySymbol(item.orderAmount ?: "0.0", false)
            )
            .setVisible(
                R.id.tvMemberOrderShipping,
                !item.shippingStatus.isNullOrBlank() && item.shippingStatus == "1"
            )
            .setVisible(
                R.id.tvMemberOrderReceive,
                item.orderStatus != 2 && item.shippingStatus == "1"
            )

        val ivOrderThumb = helper.getView<ImageView>(R.id.ivOrderThumb)
        ImageUtils.loadRoundCornerImage(
            context,
            ivOrderThumb,
            item.image ?: ""
        )
    }
}
