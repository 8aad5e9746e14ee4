/*
 * Binds one card of the nested horizontal interest list: the title, an optional description hidden
 * when it is null or empty, and a circular image.
 */
package com.lorlara.pxjs.module.member.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.InterestChildEntity
import com.lorlara.pxjs.utils.ImageUtils

class InterestItemAdapter : BaseQuickAdapter<InterestChildEntity, BaseViewHolder>(R.layout.item_interest_horizontal) {
    override fun convert(helper: BaseViewHolder, item: InterestChildEntity) {
        helper.setText(R.id.tvInterestTitle, item.title)
            .setText(R.id.tvInterestDesc, item.desc)
            .setGone(R.id.tvInterestDesc, item.desc.isNullOrEmpty())
        // A null image URL is passed as an empty string rather than skipping the load.
        ImageUtils.loadCircleImage(context, helper.getView(R.id.ivInterest), item.image ?: "")
    }
}
