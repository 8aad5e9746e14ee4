/*
 * Binds one points-history row: the memo with every "FC" replaced by 积分, the creation time, and
 * the score. The replace is case-sensitive, so "fc" is left as it is.
 */
package com.lorlara.pxjs.module.member.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.FCInfoListData

class MemberFCInfoAdapter : BaseQuickAdapter<FCInfoListData, BaseViewHolder>(R.layout.item_member_fc_info) {

    override fun convert(helper: BaseViewHolder, item: FCInfoListData) {

        helper.setText(R.id.tv_fc_info_title,item.memo.replace("FC","积分"))
            .setText(R.id.tv_fc_info_time,item.create_time)
            .setText(R.id.tv_fc_info_integral,item.score)
    }
}
