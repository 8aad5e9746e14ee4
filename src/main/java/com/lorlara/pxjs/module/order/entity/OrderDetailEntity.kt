package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

// 订单详情的数据类，用于封装订单的详细信息。
data class OrderDetailEntity(

    val id: Long, // 订单ID。是'Long'类型的，称作'id'。
    @SerializedName("order_sn") val orderSignNumber: String = "", // 订单序列号。是'String'类型的，称作'orderSignNumber'。它默认为空字符串。此属性被'@SerializedName("order_sn")'注解，以便与外部数据进行交互时正确地将其序列化或反序列化。
    val consignee: String = "", // 收货人姓名。默认为空字符串。
    val mobile: String = "", // 收货人手机号码。默认为空字符串。
    @SerializedName("full_address") val fullAddress: String = "", // 完整的收货地址。此属性被'@SerializedName("full_address")'注解。默认为空字符串。
    @SerializedName("pay_name") val payName: String = "", // 支付方式名称。此属性被'@SerializedName("pay_name")'注解。默认为空字符串。
    @SerializedName("goods_price") val goodsPrice: String = "", // 商品价格。此属性被'@SerializedName("goods_price")'注解。默认为空字符串。
    @SerializedName("shipping_price") val shippingPrice: String = "", // 运费。此属性被'@SerializedName("shipping_price")'注解。默认为空字符串。
    @SerializedName("coupon_price") val couponPrice: String = "", // 优惠券金额。此属性被'@SerializedName("coupon_price")'注解。默认为空字符串。
    @SerializedName("order_amount") val orderAmount: String = "", // 订单金额。此属性被'@SerializedName("order_amount")'注解。默认为空字符串。
    @SerializedName("knock_price") val knockPrice: String = "", // 砍价金额。此属性被'@SerializedName("knock_price")'注解。默认为空字符串。
    @SerializedName("total_amount") val totalAmount: String = "", // 总金额。此属性被'@SerializedName("total_amount")'注解。默认为空字符串。
    @SerializedName("createtime") val createTime: String = "", // 创建时间。此属性被'@SerializedName("createtime")'注解。默认为空字符串。
    @SerializedName("confirm_time") val confirmTime: String = "", // 确认时间。此属性被'@SerializedName("confirm_time")'注解。默认为空字符串。
    @SerializedName("pay_time") val payTime: String = "", // 支付时间。此属性被'@SerializedName("pay_time")'注解。默认为空字符串。
    @SerializedName("user_note") val userNote: String = "", // 用户备注。此属性被'@SerializedName("user_note")'注解。默认为空字符串。
    @SerializedName("order_goods") val orderGoods: List<OrderListGoodsEntity> = arrayListOf(), // 订单商品列表。此属性被'@SerializedName("order_goods")'注解。默认为空列表。
    val shops: OrderDetailUIShopEntity? = null, // 商店信息。默认为null。
    @SerializedName("shipping_code") val shippingCode: String = "", // 配送码。此属性被'@SerializedName("shipping_code")'注解。默认为空字符串。
    @SerializedName("shipping_name") val shippingName: String = "", // 配送方式名称。此属性被'@SerializedName("shipping_name")'注解。默认为空字符串。
    @SerializedName("shipping_no") val shippingNumber: String = "", // 运单号。此属性被'@SerializedName("shipping_no")'注解。默认为空字符串。
    @SerializedName("order_status") val orderStatus: String = "", // 订单状态。此属性被'@SerializedName("order_status")'注解。默认为空字符串。
    @SerializedName("shipping_status") val shippingStatus: String = "", // 配送状态。此属性被'@SerializedName("shipping_status")'注解。默认为空字符串。
    @SerializedName("pay_status") val payStatus: String = "", // 支付状态。此属性被'@SerializedName("pay_status")'注解。默认为空字符串。
    val share_url: String = "", // 分享链接。默认为空字符串。
    var status: Int? = 0, // 订单状态的整数表示。默认为0。
    val progress: ProgressEntity? = null, // 订单进度信息。默认为null。
    @SerializedName("order_info") val orderInfo: List<String> = arrayListOf(), // 订单信息。此属性被'@SerializedName("order_info")'注解。默认为空列表。
)
