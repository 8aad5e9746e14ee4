/*
 * Binds the order information row, whose body is a nested vertical list. onViewHolderCreated gives
 * the nested RecyclerView a LinearLayoutManager and this provider's single infoAdapter, and
 * convert then fills that same adapter with the entity's orderInfo strings, which
 * OrderDetailInfoAdapter splits into label and content.
 */
package com.lorlara.pxjs.module.order.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderDetailUIEntity

class OrderDetailDataProvider : BaseNodeProvider() {
    /**
     * One instance for the provider, shared by every view holder it creates.
     */
    private val infoAdapter = OrderDetailInfoAdapter()

    override val itemViewType: Int = OrderDetailAdapter.TYPE_ORDER
    override val layoutId: Int = R.layout.item_order_detail_data

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? OrderDetailUIEntity)?.run {
            infoAdapter.replaceData(this.orderInfo)
        }
    }

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.getView<RecyclerView>(R.id.rvDetailOrderInfo).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = infoAdapter
        }
    }
}
