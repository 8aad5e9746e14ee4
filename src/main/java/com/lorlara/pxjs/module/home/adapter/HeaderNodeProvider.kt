/*
 * Supplies the goods section header layout for nodes of view type 1; convert is empty because the
 * layout shows no node data.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R

class HeaderNodeProvider : BaseNodeProvider() {

    override val itemViewType = 1

    override val layoutId = R.layout.item_home_goods_header



    override fun convert(helper: BaseViewHolder, data: BaseNode) {

    }



}
