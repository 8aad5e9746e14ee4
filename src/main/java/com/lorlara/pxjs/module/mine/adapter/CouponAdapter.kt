/*
 * Renders coupons in a paged list, filling texts from the nested coupon and styling each row by
 * its status string. The showButton flag toggles the jump button across all rows. Taps on the
 * coupon body and on the jump button are reported as child clicks.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.CouponListEntity
import java.math.BigDecimal

class CouponAdapter : BaseQuickAdapter<CouponListEntity, BaseViewHolder>(R.layout.item_coupon), LoadMoreModule {

    /**
     * The list is redrawn only on a real change, so setting the same value twice costs nothing.
     */
    var showButton: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    init {
        addChildClickViewIds(R.id.viewCoupon, R.id.tvCouponJump)
    }

    override fun convert(holder: BaseViewHolder, item: CouponListEntity) {
        val coupon = item.coupon
        // When coupon is null the texts are left as previously bound, but the status styling below
        // still runs.
        if (coupon != null) {
            holder.setText(R.id.tvCouponPrice, coupon.money.toString())
                .setText(R.id.tvCouponType, coupon.typeText)
                .setText(R.id.tvCouponName, coupon.name)
                .setText(R.id.tvCouponSymbol, "￥")
                .setText(R.id.tvCouponLimit, if (coupon.condition >= 0) context.getString(R.string.condition_format, BigDecimal(coupon.condition)) else context.getString(R.string.condition_non))
                .setText(R.id.tvCouponTypeText, coupon.areaTypeText)
                .setText(R.id.tvCouponValidity, "${coupon.startTime}到${coupon.endTime}")
                .setText(R.id.tvCouponUse, coupon.descText)
                .setGone(R.id.tvCouponJump, !showButton)
                .setGone(R.id.tvCouponUse, !coupon.shown)
        }
        // Only "2" and "1" have dedicated styles; any other status, including null, is drawn as
        // unused.
        when (item.status) {
            "2" //过期
            -> {
                holder.setImageResource(R.id.ivCoupon, R.drawable.bg_coupon_expired)
                    .setVisible(R.id.ivCouponLabel, true)
                    .setImageResource(R.id.ivCouponLabel, R.drawable.ic_coupon_label_expired)
                    .setTextColorRes(R.id.tvCouponTypeText, R.color.colorLightText)
            }
            "1" //已使用
            -> {
                holder.setImageResource(R.id.ivCoupon, R.drawable.bg_coupon_used)
                    .setVisible(R.id.ivCouponLabel, true)
                    .setImageResource(R.id.ivCouponLabel, R.drawable.ic_coupon_label_used)
                    .setTextColorRes(R.id.tvCouponTypeText, R.color.colorLightText)
            }
            else -> { //未使用
                // For unused coupons the label is hidden, because recycled rows may still carry a
                // used or expired label.
                holder.setImageResource(R.id.ivCoupon, R.drawable.bg_coupon_use)
                    .setVisible(R.id.ivCouponLabel, false)
                    .setTextColorRes(R.id.tvCouponTypeText, R.color.colorMain)
            }
        }
    }

}
