/*
 * Binds coupons into the coupon item layout for a paged list and tracks whether each one has been
 * claimed. The isGet flag picks which action button is visible, the ticket background and the name
 * color. refreshItem sets that flag after a claim and rebinds only that row.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.CouponEntity
import java.math.BigDecimal

class CouponCenterAdapter :
    BaseQuickAdapter<CouponEntity, BaseViewHolder>(R.layout.item_coupon),
    LoadMoreModule {

    init {
        // Taps on the claim button, the coupon body and the jump button go to the child-click
        // listener, not the item-click listener.
        addChildClickViewIds(R.id.tvCouponGet, R.id.viewCoupon, R.id.tvCouponJump)
    }

    /**
     * setGone(id, true) hides a view, so an unclaimed coupon shows the claim button and a claimed
     * one shows the jump button. A condition below zero shows the no-threshold text; a condition
     * of 50 is wrapped as BigDecimal(50) and formatted into the threshold string.
     */
    override fun convert(helper: BaseViewHolder, item: CouponEntity) {
        helper
            .setText(R.id.tvCouponPrice, item.money.toString())
            .setText(R.id.tvCouponType, item.typeText)
            .setText(R.id.tvCouponName, item.name)
            .setText(R.id.tvCouponSymbol, "￥")
            .setText(R.id.tvCouponTypeText, item.areaTypeText)
            .setText(R.id.tvCouponValidity, "${item.startTime}到${item.endTime}")
            .setGone(R.id.tvCouponGet, item.isGet)
            .setGone(R.id.tvCouponJump, item.isGet.not())
            .setText(R.id.tvCouponUse, item.descText)
            .setGone(R.id.tvCouponUse, item.shown.not())
            .setText(
                R.id.tvCouponLimit,
                if (item.condition >= 0) context.getString(R.string.condition_format, BigDecimal(item.condition)) else context.getString(
                    R.string.condition_non
                )
            )
            .setImageResource(
                R.id.ivCoupon,
                if (item.isGet.not()) R.drawable.bg_coupon_use else R.drawable.bg_coupon_expired
            )
            .setTextColorRes(R.id.tvCouponName, if (item.isGet) R.color.colorLightText else R.color.app_333)
            .setTextColorRes(R.id.tvCouponTypeText, if (item.isGet) R.color.colorLightText else R.color.app_333)
            .setImageResource(R.id.ivCouponLabel, R.drawable.ic_coupon_label_expired)
            .setTextColorRes(R.id.tvCouponTypeText, R.color.colorLightText)
    }

    fun refreshItem(uiPosition: Int) {
        // Positions at or past the list size are ignored; otherwise the entry is marked claimed so
        // the rebind switches its buttons and background.
        if (uiPosition >= data.size) return
        data[uiPosition].isGet = true
        notifyItemChanged(uiPosition)
    }
}
