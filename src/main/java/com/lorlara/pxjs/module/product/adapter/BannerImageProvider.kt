/*
 * Binds IMAGE-type banner items for ProductBannerAdapter, which picks this provider by the
 * entity's type. It inflates item_product_image and loads imageUrl into the banner view.
 */
package com.lorlara.pxjs.module.product.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils

class BannerImageProvider : BaseItemProvider<BannerUIEntity>() {

    override val itemViewType: Int
        get() = BannerUIEntity.IMAGE

    override val layoutId: Int
        get() = R.layout.item_product_image

    override fun convert(helper: BaseViewHolder, data: BannerUIEntity) {
        // A null imageUrl skips loading and does not clear the view, so a recycled view keeps the
        // image it last showed.
        data.imageUrl?.also { imageUrl ->
            ImageUtils.loadImage(context, helper.getView<ImageView>(R.id.ivBannerView), imageUrl)
        }
    }
}
