/*
 * Supplies the item_banner_pull layout for PULL-type banner items in ProductBannerAdapter; convert
 * reads nothing from the entity, so every PULL item looks the same.
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R

class BannerPullProvider : BaseItemProvider<BannerUIEntity>() {

    override val itemViewType: Int
        get() = BannerUIEntity.PULL

    override val layoutId: Int
        get() = R.layout.item_banner_pull

    override fun convert(helper: BaseViewHolder, data: BannerUIEntity) {

    }
}
