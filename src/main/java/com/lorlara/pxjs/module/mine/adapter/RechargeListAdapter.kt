/*
 * Binds each WithdrawEntity as a recharge row in item_recharge_list: pay type, creation time,
 * money and status text go to four TextViews. LoadMoreModule lets the list page in more rows.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.WithdrawEntity

class RechargeListAdapter : BaseQuickAdapter<WithdrawEntity, BaseViewHolder>(R.layout.item_recharge_list), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: WithdrawEntity) {
        // Reads paytype and money, whereas the withdraw list shows type and amount from the same
        // entity class.
        helper.setText(R.id.tvRechargeType, item.paytype)
            .setText(R.id.tvRechargeDate, item.createTime)
            .setText(R.id.tvRechargeAmount, item.money)
            .setText(R.id.tvRechargeStatus, item.statusText)
    }
}
