/*
 * Gives each shop row holder its own OrderGoodsAdapter instance, created together with the holder.
 */
package com.lorlara.pxjs.module.order.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderShopViewHolder(view: View) : BaseViewHolder(view) {
    val goodsAdapter: OrderGoodsAdapter = OrderGoodsAdapter()
}
