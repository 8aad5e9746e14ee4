/*
 * Holds one goods line of an order being created, as parsed by Gson: cart, item, goods ids,
 * quantity, spec, image, price and shipping fields. The price key can be either
 * "member_goods_price" or "goods_price". The chosen coupon and its deducted amount are mutable, so
 * they can be set after parsing.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

/**
 * @description: 创建订单商品
 */
data class OrderGoodsEntity(
    @SerializedName("cart_id")
    val cartId: String = "",
    @SerializedName("item_id")
    val itemId: String = "",
    @SerializedName(value = "member_goods_price", alternate = ["goods_price"])
    val goodsPrice: Double = 0.0,
    //商品原价
    val market_price: Double = 0.0,
    //是否包邮 true不包邮
    @SerializedName("is_free_shipping")
    val isFreeFreight: Boolean = true,
    //运费
    @SerializedName("shipping_fee")
    val freight: Double = 0.0,
    @SerializedName("spec_key_name")
    val specName: String = "",
    val image: String = "",
    @SerializedName("goods_id")
    val goodsId: Int,
    @SerializedName("goods_name")
    val goodsName: String,
    var selectCoupon: OrderCouponEntity? = null,//已选择的优惠券
    @SerializedName("goods_num")
    val goodsNumber: Int,
    //拼多多的活动商品才有: 赚多少金额
    @SerializedName("share_earn")
    val shareEarn: String? = null,

    ) {
    /**
     * Declared in the class body, so it is left out of the data class's equals, hashCode, copy and
     * toString. Gson maps it under its own field name.
     */
    var useCouponTotalPrice: Double = 0.0//使用优惠券抵扣的总金额
}
