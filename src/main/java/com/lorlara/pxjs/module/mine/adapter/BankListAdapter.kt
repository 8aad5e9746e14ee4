/*
 * Binds saved bank cards into rows that show the formatted card number on a background coloured by
 * the bank identified from that number. Delete and edit buttons are reported as child clicks.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltazo.mvvm.widget.ShapeLinearLayout
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.UserBankData
import com.lorlara.pxjs.utils.Tools

/**
 * 银行卡列表
 */
class BankListAdapter : BaseQuickAdapter<UserBankData, BaseViewHolder>(R.layout.item_bank_list) {
    init {
        addChildClickViewIds(R.id.tvDel)
        addChildClickViewIds(R.id.tvEdit)
    }

    override fun convert(helper: BaseViewHolder, item: UserBankData) {
        helper.setText(R.id.tvBank, Tools.formatBankCardNumber(item.buyer_card_number))
                .getView<View>(2131296887)
        helper.getView<ShapeLinearLayout>(R.id.llRoot).run {
            // The colour string returned for the card number must be in a form Color.parseColor
            // accepts; into() is called after the solid colour is set.
            setSolidColor(Color.parseColor(Tools.identifyChineseBank(item.buyer_card_number).color))
            into()
        }
    }
}
