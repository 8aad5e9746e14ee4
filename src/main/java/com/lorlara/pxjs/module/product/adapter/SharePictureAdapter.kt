/*
 * Shows share pictures; each item is an image address loaded into a rounded view without a radius
 * argument.
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils

class SharePictureAdapter :BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_share_pic) {
    override fun convert(helper: BaseViewHolder, item: String) {
        ImageUtils.loadRoundCornerImage(context,helper.getView(R.id.ivShare),item)
    }
}
