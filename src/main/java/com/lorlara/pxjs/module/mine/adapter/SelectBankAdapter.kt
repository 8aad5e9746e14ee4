/*
 * Lists bank cards with a formatted number on a background colored for the detected bank, dimming
 * every row except the one at index.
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

class SelectBankAdapter : BaseQuickAdapter<UserBankData, BaseViewHolder>(R.layout.item_select_bank_list) {

    /**
     * Position of the highlighted card. Changing it does not rebind any rows, so the list must be
     * refreshed before the new alpha shows.
     */
    var index: Int = 0

    override fun convert(helper: BaseViewHolder, item: UserBankData) {
        helper.getView<View>(R.id.llRoot).alpha = if (index == helper.layoutPosition) 1f else 0.7f
        helper.setText(R.id.tvBankName, Tools.formatBankCardNumber(item.buyer_card_number))
        .setGone(R.id.tvDel, true)
            .getView<View>(R.id.tvAdd)
        helper.getView<ShapeLinearLayout>(R.id.llRoot).apply {
            // Color.parseColor throws IllegalArgumentException if the color string for the card
            // cannot be parsed.
            setSolidColor(Color.parseColor(Tools.identifyChineseBank(item.buyer_card_number).color))
        }.into()
    }
}
