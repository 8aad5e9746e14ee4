/*
 * Binds team relationship entries to item_member_team rows, loading each avatar as a circle.
 * Non-members get a plain nickname, and members get a detail block. The is_member flag decides
 * which of the two views is visible and which texts are filled.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.TeamListEntity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 会员中心，团队关系
 */
class MemberTeamAdapter : BaseQuickAdapter<TeamListEntity, BaseViewHolder>(
    R.layout.item_member_team
){
    override fun convert(helper: BaseViewHolder, item: TeamListEntity) {
        val ivMemberTeam = helper.getView<ImageView>(R.id.ivMemberTeam)
        val avatar = item.avatar
        ImageUtils.loadCircleImage(context, ivMemberTeam, avatar)
        // Both visibilities are set on every bind because a recycled row may have held the other
        // kind of entry. When is_member is true, tvMemberTeam is gone and rl_member_team_show is
        // visible.
        helper.setGone(R.id.tvMemberTeam, item.is_member)
            .setGone(R.id.rl_member_team_show, !item.is_member)
        if (!item.is_member) {
            helper.setText(R.id.tvMemberTeam, item.nickname)
        } else {
            helper.setText(R.id.tvMemberTeamVip, item.nickname)
                .setText(R.id.tvMemberTeamVipLevel, "${item.grade}")
                .setText(
                    R.id.tvMemberTeamTime,
                    context.getString(R.string.team_join_time, item.create_time)
                )
                .setText(
                    R.id.tvTeamPushNum,
                    context.getString(R.string.team_push_num, "${item.spread_num}")
                )
                .setText(
                    R.id.tvTeamOrderNum,
                    context.getString(R.string.team_order_num, "${item.order_num}")
                )
        }
    }

}
