/*
 * Binds the shop header row of the order detail list: the shop name goes into a text view, and
 * shopImg is loaded as a circular image through ImageUtils.loadCircleImage.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderDetailUIShopEntity
import com.lorlara.pxjs.utils.ImageUtils

class OrderDetailShopProvider : BaseNodeProvider() {
    override val itemViewType: Int = OrderDetailAdapter.TYPE_SHOP
    override val layoutId: Int = R.layout.item_order_detail_shop

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? OrderDetailUIShopEntity)?.run {
            // setText returns the holder, so the chain ends by fetching the ImageView that the
            // image loader needs.
            val image = helper.setText(R.id.tvOrderDetailShop, this.shopName)
                    .getView<ImageView>(R.id.ivOrderDetailShop)
            ImageUtils.loadCircleImage(context, image, this.shopImg)
        }
    }
}
