package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the Kotlin constructor, so a response that lacks share_url or
 * order_goods leaves those fields null despite their non-null types. The defaults here apply only
 * when the class is constructed in code. The status fields are strings, so compare them with
 * string codes such as "1".
 */
data class OrderListEntity(
    val id: Long,
    @SerializedName("order_sn")
    val orderSignNumber: String = "",
    @SerializedName("order_status")
    var orderStatus: String = "",
    //发货状态 0待发货 1已发货 2已收货 3退货中 4已退货 5部分收货 6部分退货
    @SerializedName("shipping_status")
    var shippingStatus: String = "",
    //已支付状态(客户付款) 0未付款 1已付款 2部分付款
    @SerializedName("pay_status")
    var payStatus: String = "",
    //order_type=1付费开团 0普团 2为代还 3为代管 4为换新 5砍价 6福利补贴 7超级补贴 8跳转站
    val order_type: Int,
    //读书小店用）
    val status: Int? = 0,
    //商品消息
    val people: String? = "",
    //订单总额
    @SerializedName(value = "order_amount", alternate = ["total_amount"])
    val totalAmount: String? = "",
    //物流方式  都用这个
    @SerializedName("shipping_code")
    val shippingCode: String = "",
    //物流单号 都用这个
    @SerializedName("shipping_no")
    val shippingNo: String = "",

    @SerializedName("total_goods_num")
    var totalNumber: Int = 0,

    @SerializedName("order_goods")
    val goods: List<OrderListGoodsEntity> = arrayListOf(),
    //可能会有店铺标签
    val shops: OrderListShopEntity? = null,
    //团长二维码  拼多多 要在order_type=1的条件下使用才行
    val share_url: String
)
