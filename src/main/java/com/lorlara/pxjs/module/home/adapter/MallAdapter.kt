/*
 * Lists shops, each row showing a name, a circular logo and a horizontal strip of that shop's
 * goods. The strip is wired to the holder's own product adapter once, at creation, and convert
 * only swaps its data through replaceData. Tapping the viewShop child opens ShopActivity with the
 * shop's name and id.
 */
package com.lorlara.pxjs.module.home.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.MallShopEntity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.utils.ImageUtils

class MallAdapter : BaseQuickAdapter<MallShopEntity, ShopViewHolder>(R.layout.item_mall),
    LoadMoreModule {

    init {

        // The child view has to be registered here for setOnItemChildClickListener to receive its
        // taps.
        addChildClickViewIds(R.id.viewShop)

        setOnItemChildClickListener { _, view, position ->
            data[position].run {
                if(view.id == R.id.viewShop){
                    // Shops with an id of 0 or below open nothing.
                    if(this.id > 0){
                        ShopActivity.open(context, this.shopName, this.id)
                    }
                }
            }
        }
    }

    override fun convert(helper: ShopViewHolder, item: MallShopEntity) {
        val cate =
            helper.setText(R.id.tvMallShopName, item.shopName).getView<ImageView>(R.id.ivMallShop)
        ImageUtils.loadCircleImage(context, cate, item.shopImg)
        helper.productAdapter.replaceData(item.goods)
    }

    override fun onItemViewHolderCreated(viewHolder: ShopViewHolder, viewType: Int) {
        viewHolder.getView<RecyclerView>(R.id.rvShopProduct).apply {
            hasFixedSize()
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = viewHolder.productAdapter
        }

    }

}
