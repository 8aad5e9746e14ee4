/*
 * Order preview holding one goods record, item and price totals, a score total and an address;
 * every field has a default, so an empty preview can be built.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.pxjs.module.order.entity.OrderAddressEntity

import java.io.Serializable

class OrderPreviewData(
    var goods_list: OrderGoodsData = OrderGoodsData(),
    var order_total_num: Int = 0, var order_total_price: String = "", var order_total_score: String = "", var address: OrderAddressEntity = OrderAddressEntity()
): Serializable
