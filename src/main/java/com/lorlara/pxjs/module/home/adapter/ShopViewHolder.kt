/*
 * A holder that owns its own MallProductAdapter, created once and kept across rebinds.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShopViewHolder(view: View) : BaseViewHolder(view) {
    val productAdapter = MallProductAdapter()
}
