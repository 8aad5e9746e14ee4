/*
 * Holds a collected-shop row view together with a goods adapter created once per holder.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CollectShopViewHolder(view: View) : BaseViewHolder(view) {
    val productAdapter = CollectionShopGoodsAdapter()
}
