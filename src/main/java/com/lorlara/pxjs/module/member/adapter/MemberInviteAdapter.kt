/*
 * Binds one invited-member row with the nickname and a round avatar. The LoadMoreModule interface
 * turns on the library's load-more support for this list.
 */
package com.lorlara.pxjs.module.member.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.InviteEntity
import com.lorlara.pxjs.utils.ImageUtils

class MemberInviteAdapter : BaseQuickAdapter<InviteEntity, BaseViewHolder>(R.layout.item_member_invite), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: InviteEntity) {
        helper.setText(R.id.tvMemberInvite, item.nickname)
        // A null avatar makes convert return before any image load starts.
        ImageUtils.loadCircleImage(context, helper.getView(R.id.ivMemberInvite), item.avatar ?: return)
    }
}
