/*
 * Renders one shop entry in a node-based list as a name beside a circular image, and opens that
 * shop's screen when the row is tapped. The node adapter sends nodes whose item type is 1 to this
 * provider. Both convert and onClick ignore any node that is not a MallCategoryShopEntity.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.MallCategoryShopEntity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.utils.ImageUtils

class ShopProvider : BaseNodeProvider() {
    /**
     * The adapter routes a node here only when its own type lookup yields this same value.
     */
    override val itemViewType: Int
        get() = 1
    override val layoutId: Int
        get() = R.layout.item_home_cate

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        val entity = data as? MallCategoryShopEntity
        if (entity != null) {
            val imageView = helper.setText(R.id.tvCate, entity.shopName).getView<ImageView>(R.id.ivCate)
            ImageUtils.loadCircleImage(context, imageView, entity.shopImg)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val entity = data as? MallCategoryShopEntity
        if (entity != null) {
            ShopActivity.open(context, entity.shopName, entity.id)
        }
    }
}
