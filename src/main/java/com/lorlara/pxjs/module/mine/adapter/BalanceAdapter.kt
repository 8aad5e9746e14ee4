/*
 * Binds balance ledger entries into load-more list rows that show memo, time and signed amount.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.BalanceListEntity

class BalanceAdapter : BaseQuickAdapter<BalanceListEntity, BaseViewHolder>(R.layout.item_balance), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: BalanceListEntity) {
        // An amount without a leading minus gets a plus prefix, so "12.50" shows as "+12.50" while
        // "-3.00" stays as it is.
        helper.setText(R.id.tvBalanceType, item.memo)
                .setText(R.id.tvBalanceDate, item.createTime)
                .setText(R.id.tvBalanceAmount, if (item.money.startsWith("-")) item.money else "+${item.money}")
    }

}
