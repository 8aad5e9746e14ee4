/*
 * Binds one withdrawal option: money with a 元 suffix and score with an FC suffix, for example
 * "10元" and "100FC". The top layout's selected state follows isSelect, so a change in selection
 * shows only after the item is rebound.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.FCWithdrawListData

class MemberFCWithdrawAdapter : BaseQuickAdapter<FCWithdrawListData, BaseViewHolder>(R.layout.item_member_fc_withdraw) {

    override fun convert(helper: BaseViewHolder, item: FCWithdrawListData) {

        helper.setText(R.id.tv_withdraw_money,item.money+"元")
            .setText(R.id.tv_withdraw_fc,"${item.score}FC")

        helper.getView<LinearLayout>(R.id.ll_withdraw_top).isSelected=item.isSelect

    }
}
