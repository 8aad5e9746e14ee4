/*
 * Binds one award row. It loads the background image, sets the award name, and picks the claim
 * label from the status.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.AwardData
import com.lorlara.pxjs.utils.ImageUtils

class MemberAwardAdapter : BaseQuickAdapter<AwardData, BaseViewHolder>(R.layout.item_member_award) {

    override fun convert(helper: BaseViewHolder, item: AwardData
    ) {
        // Uses the plain image loader, while MemberAwardInfoAdapter uses the rounded-corner loader
        // for the same AwardData.
        ImageUtils.loadImage(context,helper.getView<ImageView>(R.id.img_award_bg),item.image)

        helper.setText(R.id.tv_award_title,item.name)

        // A status of 0 (still to claim) shows the award_get_now label; any other value shows award_get.
        helper.setText(R.id.tv_award_get,if (item.status==0)context.getString(R.string.award_get_now)else context.getString(R.string.award_get))
    }
}
