/*
 * Gives each order row holder its own goods adapter for the row's nested list.
 */
package com.lorlara.pxjs.module.order.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderListViewHolder(view: View) : BaseViewHolder(view) {
    val goodsAdapter: OrderListGoodsAdapter = OrderListGoodsAdapter()
}
