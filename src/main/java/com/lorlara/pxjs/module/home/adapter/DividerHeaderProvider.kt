/*
 * Supplies a fixed header layout for nodes of view type 3 in a node adapter; convert is empty
 * because the layout binds no data.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R

class DividerHeaderProvider : BaseNodeProvider() {

    override val itemViewType = 3

    override val layoutId = R.layout.item_home_sell_header



    override fun convert(helper: BaseViewHolder, data: BaseNode) {

    }

}
