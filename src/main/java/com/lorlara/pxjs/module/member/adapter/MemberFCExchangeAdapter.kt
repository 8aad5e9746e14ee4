/*
 * Binds one exchange-record row from an FCExchangeListData. The nested goods supplies the rounded
 * image and name, and the record supplies its creation time. The nested address supplies the
 * consignee and mobile, joined by a space, plus the full address.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.FCExchangeListData
import com.lorlara.pxjs.utils.ImageUtils

class MemberFCExchangeAdapter : BaseQuickAdapter<FCExchangeListData, BaseViewHolder>(R.layout.item_member_fc_exchange) {

    override fun convert(helper: BaseViewHolder, item: FCExchangeListData) {

        ImageUtils.loadRoundCornerImage(context,helper.getView<ImageView>(R.id.img_fc_exchange),item.goods.image)

        helper.setText(R.id.tv_fc_exchange_title,item.goods.goods_name)
            .setText(R.id.tv_fc_exchange_time,item.create_time)
            .setText(R.id.tv_fc_exchange_name,item.address.consignee+" "+item.address.mobile)
            .setText(R.id.tv_fc_exchange_address,item.address.full_address)

    }
}
