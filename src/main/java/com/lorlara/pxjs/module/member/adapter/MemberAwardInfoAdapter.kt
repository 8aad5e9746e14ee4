/*
 * Shows AwardData items as image-only cards. Each bind loads only the award image, with rounded
 * corners, into img_award_bg. Every other view in item_member_award_info stays as the layout
 * defines it.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.AwardData
import com.lorlara.pxjs.utils.ImageUtils

class MemberAwardInfoAdapter : BaseQuickAdapter<AwardData, BaseViewHolder>(R.layout.item_member_award_info) {

    override fun convert(helper: BaseViewHolder, item: AwardData) {

        ImageUtils.loadRoundCornerImage(context,helper.getView<ImageView>(R.id.img_award_bg),item.image)

    }
}
