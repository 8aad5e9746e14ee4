/*
 * Binds each WithdrawEntity as a withdrawal row in item_withdraw_list: type, creation time, amount
 * and status text go to four TextViews. LoadMoreModule lets the list page in more rows.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.WithdrawEntity

class WithdrawListAdapter : BaseQuickAdapter<WithdrawEntity, BaseViewHolder>(R.layout.item_withdraw_list), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: WithdrawEntity) {
        // Reads type and amount, whereas the recharge list shows paytype and money from the same
        // entity class.
        helper.setText(R.id.tvWithdrawType, item.type)
            .setText(R.id.tvWithdrawDate, item.createTime)
            .setText(R.id.tvWithdrawAmount, item.amount)
            .setText(R.id.tvWithdrawStatus, item.statusText)
    }
}
