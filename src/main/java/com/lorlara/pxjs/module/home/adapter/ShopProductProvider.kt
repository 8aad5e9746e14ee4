/*
 * Renders a MallShopEntity node as a shop header, with a circle logo and name, above a horizontal
 * product strip, as view type 0, and opens the shop page on tap. onViewHolderCreated builds the
 * strip's layout manager and MallProductAdapter once per holder. convert then only swaps that
 * adapter's data, so it relies on the setup having run first. Nodes of other types are skipped.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.MallShopEntity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.utils.ImageUtils

class ShopProductProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 0

    override val layoutId: Int
        get() = R.layout.item_mall

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        (viewHolder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart = 0
        viewHolder.getView<RecyclerView>(R.id.rvShopProducts).apply {
            hasFixedSize()
            // Each holder gets its own horizontal manager and adapter, so the rows never share
            // product lists.
            layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            adapter = MallProductAdapter()
        }
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? MallShopEntity)?.also { entity ->
            helper.setText(R.id.tvMallShopName, entity.shopName)
                .getView<ImageView>(R.id.ivMallShop)
                .also { img ->
                    ImageUtils.loadCircleImage(this.context, img, entity.shopImg)
                }
            (helper.getView<RecyclerView>(R.id.rvShopProducts).adapter as MallProductAdapter).apply {
                setNewData(entity.goods)
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        (data as? MallShopEntity)?.also { entity ->
            if (entity.id>0) {
                ShopActivity.open(context, entity.shopName, entity.id)
            }
        }
    }
}
