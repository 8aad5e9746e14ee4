/*
 * Shows past searches one per row, binding each entry's searchKey into the row's text view; this
 * adapter sets no click listener.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.base.SearchHistory

class SearchHistoryAdapter : BaseQuickAdapter<SearchHistory, BaseViewHolder>(R.layout.item_home_search) {
    override fun convert(helper: BaseViewHolder, item: SearchHistory) {
        helper.setText(R.id.tvSearchItem, item.searchKey)
    }
}
