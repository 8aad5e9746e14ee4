/*
 * Fills each item_member_welfare row with the welfare entry's title and description.
 */
package com.lorlara.pxjs.module.member.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.MemberWelfareEntity

/**
 * 会员中心，福利子页面
 */
class MemberWelfareAdapter : BaseQuickAdapter<MemberWelfareEntity, BaseViewHolder>(
    R.layout.item_member_welfare
) {

    /**
     * No click handling or visibility changes happen here; each bind sets only the two texts.
     */
    override fun convert(helper: BaseViewHolder, item: MemberWelfareEntity) {
        helper.setText(R.id.tvWelfareTitle, item.title)
            .setText(R.id.tvWelfareContent, item.desc)
    }
}
