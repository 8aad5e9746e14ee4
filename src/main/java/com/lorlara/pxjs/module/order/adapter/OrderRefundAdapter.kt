/*
 * Shows the images attached to an after-sale request as a read-only list, loading each string into
 * a rounded-corner image.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils

/**
 * Describe:售后申请图片适配器
 */
class OrderRefundAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_find_pic_pic) {

    override fun convert(helper: BaseViewHolder, item: String) {
        // The delete icon is always hidden.
        val view = helper.setGone(R.id.ivPicDelete, true)
            .getView<ImageView>(R.id.ivFindPicture)
        ImageUtils.loadRoundCornerImage(context, view, item)
    }
}
