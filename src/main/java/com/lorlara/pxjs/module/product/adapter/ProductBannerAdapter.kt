/*
 * Multi-type banner adapter: it registers the video, image and pull providers and sends each item
 * to the provider whose view type equals the entity's type.
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter

class ProductBannerAdapter : BaseProviderMultiAdapter<BannerUIEntity>() {

    init {
        addItemProvider(BannerVideoProvider())
        addItemProvider(BannerImageProvider())
        addItemProvider(BannerPullProvider())
    }

    override fun getItemType(data: List<BannerUIEntity>, position: Int): Int = data[position].type
}
