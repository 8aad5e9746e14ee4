/*
 * Binds order coupons into the same item layout the coupon center uses, but fills in texts only.
 * It registers no click views and does not touch the claim and jump buttons, the background or the
 * colors.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderCouponEntity
import java.math.BigDecimal

class OrderCouponAdapter : BaseQuickAdapter<OrderCouponEntity, BaseViewHolder>(R.layout.item_coupon) {

    override fun convert(helper: BaseViewHolder, item: OrderCouponEntity) {
        // A negative condition shows the no-threshold text, while zero or above is wrapped in
        // BigDecimal and formatted as the spending threshold. tvCouponUse is hidden unless shown
        // is true.
        helper
            .setText(R.id.tvCouponPrice, item.money.toString())
            .setText(R.id.tvCouponType, item.typeText)
            .setText(R.id.tvCouponName, item.name)
            .setText(R.id.tvCouponSymbol, "￥")
            .setText(R.id.tvCouponTypeText, item.areaTypeText)
            .setText(R.id.tvCouponValidity, "${item.startTime}到${item.endTime}")
            .setText(R.id.tvCouponUse, item.descText)
            .setGone(R.id.tvCouponUse, item.shown.not())
            .setText(
                R.id.tvCouponLimit,
                if (item.condition >= 0) context.getString(R.string.condition_format, BigDecimal(item.condition)) else context.getString(
                    R.string.condition_non
                )
            )
    }
}
