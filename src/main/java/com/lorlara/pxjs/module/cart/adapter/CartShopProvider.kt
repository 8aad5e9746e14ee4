/*
 * Binds the shop header row with the shop name and a circular image. Tapping the row opens
 * ShopActivity with that shop's name and id, but only when shopId is positive. With a missing or
 * zero id, the tap does nothing.
 */
package com.lorlara.pxjs.module.cart.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.entity.CartShopEntity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.utils.ImageUtils

class CartShopProvider : BaseNodeProvider() {
    override val itemViewType = CartAdapter.TYPE_SHOP

    override val layoutId = R.layout.item_cart_shop

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        val entity = data as? CartShopEntity ?: return
        helper.setText(R.id.tvCartShopName, entity.shopName)
        ImageUtils.loadCircleImage(context, helper.getView<ImageView>(R.id.ivCartShop), entity.shopImg)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val entity = data as? CartShopEntity
        entity?.let {
            // A shopId of 0 or below means there is no shop page to open.
            if (it.shopId > 0) {
                ShopActivity.open(context, it.shopName, it.shopId)
            }
        }
    }
}
