/*
 * Shows a row of circular avatars. Each list item is the image source string loaded into
 * image_avatar.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils

class GroupHeaderAdapter : BaseQuickAdapter<String, OrderShopViewHolder>(R.layout.item_header) {

    override fun convert(helper: OrderShopViewHolder, item: String) {
        val view = helper.getView<ImageView>(R.id.image_avatar)
        ImageUtils.loadCircleImage(context, view, item)
    }
}
