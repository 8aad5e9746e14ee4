/*
 * Shows an order's detail screen as one flat list of mixed rows. getItemType reads the class of
 * each node and returns one of the TYPE_ constants, and the library hands that row to the
 * registered provider whose itemViewType equals that number. The refund callback given to the
 * constructor goes only to the goods provider, which calls it when a goods row's refund button is
 * tapped.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.pxjs.module.order.entity.OrderDetailPriceUIEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailStatusEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIShippingEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIShopEntity
import com.lorlara.pxjs.module.order.entity.OrderListGoodsEntity
import com.lorlara.pxjs.module.order.entity.ProgressEntity

class OrderDetailAdapter(onRefund: (OrderListGoodsEntity) -> (Unit)) : BaseNodeAdapter() {

    /**
     * Each provider's itemViewType is set from one of these values, so changing a number here
     * moves the matching rows with it.
     */
    companion object {
        val TYPE_STATUS = 0
        val TYPE_SHIPPING = 1
        val TYPE_ADDRESS = 2
        val TYPE_SHOP = 3
        val TYPE_GOODS = 4
        val TYPE_PRICE = 5
        val TYPE_ORDER = 6
        val TYPE_GROUP = 7
    }

    init {
        addNodeProvider(OrderStatusProvider())
        addNodeProvider(OrderShippingProvider())
        addNodeProvider(OrderDetailAddressProvider())
        addNodeProvider(OrderDetailShopProvider())
        addNodeProvider(OrderDetailGoodsProvider(onRefund))
        addNodeProvider(OrderDetailDataProvider())
        addNodeProvider(OrderDetailPriceProvider())
        addNodeProvider(ProgressStatusProvider())
    }

    /**
     * A node of any class not listed yields -1, a value none of the constants uses.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int = when (data[position]) {
        is OrderDetailStatusEntity -> TYPE_STATUS
        is OrderDetailUIShippingEntity -> TYPE_SHIPPING
        is OrderDetailUIAddressEntity -> TYPE_ADDRESS
        is OrderDetailUIShopEntity -> TYPE_SHOP
        is OrderListGoodsEntity -> TYPE_GOODS
        is OrderDetailPriceUIEntity -> TYPE_PRICE
        is OrderDetailUIEntity -> TYPE_ORDER
        is ProgressEntity -> TYPE_GROUP
        else -> -1
    }
}
