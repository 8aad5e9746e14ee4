/*
 * Holds three fixed tabs, product, comment and detail, read from the application's string
 * resources. Setting selectedPosition redraws every tab. convert marks as selected only the tab
 * whose layout position matches, so the default of 0 selects the first tab.
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.base.BaseApplication
import com.lorlara.pxjs.R

class ProductAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_product_tab) {

    var selectedPosition = 0
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    init {
        val tabProduct = BaseApplication.INSTANCE.getString(R.string.tab_product)
        addData(tabProduct)
        val tabComment = BaseApplication.INSTANCE.getString(R.string.tab_comment)
        addData(tabComment)
        val tabDetail = BaseApplication.INSTANCE.getString(R.string.tab_detail)
        addData(tabDetail)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvTab, item).itemView.isSelected = selectedPosition == helper.layoutPosition
    }
}
