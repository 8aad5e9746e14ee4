/*
 * Shows guide entries as a title, a description and a rounded image, and opens the guide screen
 * for the entry that is tapped.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.mine.entity.GuideListEntity
import com.lorlara.pxjs.utils.ImageUtils

class HelpAdapter : BaseQuickAdapter<GuideListEntity, BaseViewHolder>(R.layout.item_guide_list) {

    init {
        // The tapped position indexes the adapter's current data, and the entry's id and title are
        // passed to the guide screen.
        setOnItemClickListener { adapter, view, position ->
            val entity = data[position]
            WelfareActivity.guide(context, entity.id, entity.title)
        }
    }

    override fun convert(helper: BaseViewHolder, item: GuideListEntity) {
        helper
            .setText(R.id.tvGuideName, item.title)
            .setText(R.id.tvGuideDesc, item.desc)
        val view = helper.getView<ImageView>(R.id.ivGuide)
        ImageUtils.loadRoundCornerImage(context, view, item.image)
    }
}
