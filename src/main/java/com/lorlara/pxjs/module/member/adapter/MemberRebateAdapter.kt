/*
 * Renders rebate log entries as item_member_rebate rows with a remark, formatted creation time,
 * amount, source label and rebate status, paging through LoadMoreModule.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.RebateLogEntity

class MemberRebateAdapter : BaseQuickAdapter<RebateLogEntity, BaseViewHolder>(
    R.layout.item_member_rebate
), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: RebateLogEntity) {
        helper.setText(R.id.tvRebateType, item.remark)
            .setText(
                R.id.tvRebateDate,
                String.format(context.getString(R.string.pay_time), item.createTime)
            )
            .setText(R.id.tvRebatePrice, SpanUtil.setMoneySymbol(item.money))
            .setText(
                R.id.tvRebateSource,
                if (item.source == 10) context.getString(R.string.member_type_share) else context.getString(R.string.member_type_down)
            )
            .setText(
                R.id.tvRebateStatus,
                if (item.status == 0) context.getString(R.string.member_not_rebate) else context.getString(
                    R.string.member_rebate
                )
            ).getView<TextView>(R.id.tvRebateStatus)
            .apply {
                // The status text treats any non-zero status as rebated, but the view is selected
                // only for status 1, so status 2 shows the rebated text unselected.
                isSelected = item.status == 1
            }
    }
}
