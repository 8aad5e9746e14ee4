/*
 * Displays one shop's goods as image-only cells inside a collected-shop row, and a tap on a cell
 * opens product detail.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.CollectionShopGoodsEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class CollectionShopGoodsAdapter : BaseQuickAdapter<CollectionShopGoodsEntity, BaseViewHolder>(R.layout.item_collection_shop_goods) {

    init {
        // The item's id is converted to Int before the product detail screen is opened.
        setOnItemClickListener { _, _, position ->
            ProductDetailActivity.normalProduct(context, data[position].id.toInt())
        }
    }

    override fun convert(holder: BaseViewHolder, item: CollectionShopGoodsEntity) {
        val ivCollectShopGoods = holder.getView<ImageView>(R.id.ivCollectShopGoods)
        ImageUtils.loadRoundCornerImage(context, ivCollectShopGoods, item.image)
    }

}
