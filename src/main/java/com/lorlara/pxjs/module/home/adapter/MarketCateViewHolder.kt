/*
 * Gives each category row holder its own nested product adapter instance.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MarketCateViewHolder(view: View) : BaseViewHolder(view) {
    val adapter = MarketProductAdapter()
}
