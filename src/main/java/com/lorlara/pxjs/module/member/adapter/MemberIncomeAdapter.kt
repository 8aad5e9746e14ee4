/*
 * Binds one income-statistics row with the type label, the order count, the total and the settled
 * amount. Each number goes through toString, so setText gets the value as text.
 */
package com.lorlara.pxjs.module.member.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.RebateStatisticsEntity

class MemberIncomeAdapter : BaseQuickAdapter<RebateStatisticsEntity, BaseViewHolder>(R.layout.item_income) {
    override fun convert(helper: BaseViewHolder, item: RebateStatisticsEntity) {
        helper.setText(R.id.tvIncomeType, item.typeString)
            .setText(R.id.tvIncomeCount, item.orderCount.toString())
            .setText(R.id.tvIncomeAnticipated, item.total.toString())
            .setText(R.id.tvIncomeBalance, item.settle.toString())
    }
}
