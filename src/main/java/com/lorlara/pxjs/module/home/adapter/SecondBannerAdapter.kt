/*
 * Renders a list of banner images, loading each entry's image into the row's ImageView through
 * ImageUtils; it binds no text and sets no click listener.
 */
package com.lorlara.pxjs.module.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.utils.ImageUtils

class SecondBannerAdapter :
    BaseQuickAdapter<BannerEntity, BaseViewHolder>(R.layout.item_second_banner) {

    override fun convert(helper: BaseViewHolder, item: BannerEntity) {
        ImageUtils.loadImage(context, helper.getView<ImageView>(R.id.ivBanner), item.image)
    }
}
