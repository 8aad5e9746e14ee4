package com.lorlara.pxjs.module.order.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.order.entity.AddressDetailResponse
import com.lorlara.pxjs.module.order.entity.AddressListResponse
import com.lorlara.pxjs.module.order.entity.BaseEntry
import com.lorlara.pxjs.module.order.entity.BindingBankData
import com.lorlara.pxjs.module.order.entity.DeliveryResponse
import com.lorlara.pxjs.module.order.entity.OrderCancelResponse
import com.lorlara.pxjs.module.order.entity.OrderDetailResponse
import com.lorlara.pxjs.module.order.entity.OrderListResponse
import com.lorlara.pxjs.module.order.entity.OrderPayResponse
import com.lorlara.pxjs.module.order.entity.OrderShippingResponse
import com.lorlara.pxjs.module.order.entity.OrderSubmitDetailResponse
import com.lorlara.pxjs.module.order.entity.OrderSubmitGroupResponse
import com.lorlara.pxjs.module.order.entity.OrderSubmitResponse
import com.lorlara.pxjs.module.order.entity.ReceiveOrderResponse
import com.lorlara.pxjs.module.order.entity.RefundDetailResponse
import com.lorlara.pxjs.module.order.entity.RefundGoodsResponse
import com.lorlara.pxjs.module.order.entity.TradeConfigEntity
import com.lorlara.pxjs.module.order.entity.UserBankBean

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for order, cart, group-buy order, address, after-sale and bank-card endpoints.
 * Every call returns a cold RxJava Observable, so no request is sent until something subscribes,
 * and each new subscription sends the request again. Relative paths resolve against the base URL
 * of whatever Retrofit instance builds this interface. Form-encoded POSTs carry each argument as a
 * form field, and GETs put it in the query string, so the token shows up in request URLs for the
 * GET endpoints. Kotlin default values only apply to Kotlin callers that omit the argument.
 * Retrofit always sends the field, so a default of 0 goes out as the literal value "0" rather than
 * being left off.
 */
interface OrderApi : BaseApiService {

    /**
     * 订单提交
     * @param token 用户token
     * @param addressId 收货地址id
     * @param shareId 分享者的UserId
     * 在分享情况下传值
     * @param couponId 优惠券id
     * @param cartList 商品的id集合
     */
    @POST("api/order/submitOrder")
    @FormUrlEncoded
    fun submit(
        @Field("token") token: String,
        @Field("address_id") addressId: Int,
        @Field("share_id") shareId: Int,
        @Field("coupon_id") couponId: Int = 0,
        @Field("cart_list") cartList: String
    ): Observable<OrderSubmitResponse>

    /**
     * 商品列表数据接口（直接购买使用）
     * @param token 用户token
     * @param goodsId 商品Id
     * @param number 商品购买数量
     * @param specId 商品规格Id
     * @param shareId 分享者的UserId
     * @param addressId 收货地址Id
     */
    @POST("api/cart/buyNow")
    @FormUrlEncoded
    fun buyNow(
        @Field("token") token: String,
        @Field("goods_id") goodsId: Int,
        @Field("goods_num") number: Int,
        @Field("item_id") specId: Int = 0,
        @Field("share_id") shareId: Int = 0,
        @Field("address_id") addressId: Int = 0
    ): Observable<OrderSubmitDetailResponse>

    /**
     * Checkout preview for items already in the cart. cart_ids is sent as one string, so the
     * caller has to serialize the id list into whatever format the server parses. It returns the
     * same OrderSubmitDetailResponse as buyNow, so both preview flows can share the same screen
     * model.
     */
    @POST("api/cart/settlement")
    @FormUrlEncoded
    fun cartBuy(
        @Field("token") token: String,
        @Field("cart_ids") cartIds: String,
        @Field("address_id") addressId: Int
    ): Observable<OrderSubmitDetailResponse>

    /**
     * 我的订单列表
     * @param token 用户token
     * @param type 0-全部 1-待支付 2-待收货 3-待评价 4-已完成
     * @param page 分页数
     * @param rows 分页大小
     * @return 返回数据
     */
    @GET("api/order/index")
    fun orderList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") rows: Int,
        @Query("type") type: String
    ): Observable<OrderListResponse>

    /**
     * Fetches a single order by order_id. Order ids are Long here, while address ids are sometimes
     * Int and sometimes Long. Callers must narrow values for the Int endpoints:
     * updateDefaultAddress and addressDetail take Int, while deleteAddress takes Long.
     */
    @GET("api/order/detail")
    fun orderDetail(
        @Query("token") token: String,
        @Query("order_id") orderId: Long
    ): Observable<OrderDetailResponse>

    /**
     * 订单支付
     * @param token 用户token
     */
    @POST("api/order/payOrder")
    @FormUrlEncoded
    fun payOrder(
        @Field("token") token: String, @Field("order_id") orderId: Long,
        @Field("order_sn") orderSignNumber: String, @Field("pay_type") payType: String,
        @Field("bank_id") bank_id: String, @Field("type") type: String
    ): Observable<OrderPayResponse>

    /**
     * This overload differs from the one above only by the extra item_id field. Kotlin resolves
     * which one is called by argument count, seven strings and ids versus six, so adding a
     * parameter to either one could make calls ambiguous. Both post to the same payOrder path, so
     * the server has to tolerate item_id being either present or absent.
     */
    @POST("api/order/payOrder")
    @FormUrlEncoded
    fun payOrder(
        @Field("token") token: String, @Field("order_id") orderId: Long,
        @Field("order_sn") orderSignNumber: String, @Field("pay_type") payType: String,
        @Field("bank_id") bank_id: String, @Field("item_id") item_id: String, @Field("type") type: String
    ): Observable<OrderPayResponse>


    /**
     * Polls payment status by order_sn after an external payment step. It returns only the bare
     * BaseResponse, so callers must read success or failure from the common envelope fields. Since
     * the Observable is cold, repeating the check means subscribing again.
     */
    @POST("api/lakala/query")
    @FormUrlEncoded
    fun forPayStatus(
        @Field("token") token: String, @Field("order_sn") order_sn: String
    ): Observable<BaseResponse>

    /**
     * 确认收货
     * @param token 用户token
     * @param orderId 订单Id
     */
    @POST("api/order/confirm")
    @FormUrlEncoded
    fun receiveOrder(
        @Field("token") token: String,
        @Field("order_id") orderId: Long
    ): Observable<ReceiveOrderResponse>


    /**
     * 申请售后商品列表数据接口
     * @param token 用户token
     * @param orderId 订单Id
     */
    @GET("api/order/applyRefund")
    fun refundGoods(
        @Query("token") token: String,
        @Query("order_id") orderId: Long,
        @Query("goods_id") goodsId: Long
    ): Observable<RefundGoodsResponse>

    /**
     * 售后提交
     * @param token 用户token
     * @param orderId 订单id
     * @param goodsId 商品id
     * @param type 售后类型 0-退货退款 1-换货
     * @param goodsStatus 货物状态 1-未收到货 2-已收到货 3-不退货
     * @param reason 原因
     * @param describe 描述
     * @param images 图片数组
     */
    @POST("api/order/submitRefund")
    @FormUrlEncoded
    fun refundSubmit(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goodsId: Long,
        @Field("type") type: Int,
        @Field("goods_status") goodsStatus: Int,
        @Field("reason") reason: String,
        @Field("describe") describe: String,
        @Field("images") images: String
    ): Observable<BaseResponse>

    /**
     * 售后明细
     * @param token 用户token
     * @param refundId 售后Id
     * @param orderId 对应的订单Id
     * @param goodsId 对应的商品id
     */
    @GET("api/order/refundDetail")
    fun refundDetail(
        @Query("token") token: String,
        @Query("refund_id") refundId: Long,
        @Query("order_id") orderId: Long,
        @Query("goods_id") goodsId: Long
    ): Observable<RefundDetailResponse>

    /**
     * 撤销售后
     * @param token 用户token
     * @param orderId 商品订单id
     * @param goodsId  商品id
     */
    @POST("api/order/cancelRefund")
    @FormUrlEncoded
    fun refundUndo(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goodsId: Long
    ): Observable<BaseResponse>

    /**
     * 提交评论
     * @param token 用户token
     * @param orderId 订单Id
     * @param comment 评论内容
     */
    @POST("api/order/submitComment")
    @FormUrlEncoded
    fun submitEvaluate(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("comment") comment: String
    ): Observable<BaseResponse>

    /**
     * 订单取消
     * @param token 用户token
     * @param orderId 订单Id
     */
    @POST("api/order/cancelOrder")
    @FormUrlEncoded
    fun orderCancel(
        @Field("token") token: String,
        @Field("order_id") orderId: Long
    ): Observable<OrderCancelResponse>

    /**
     * 删除订单
     * @param token 用户token
     * @param orderId 订单Id
     */
    @POST("api/order/delete")
    @FormUrlEncoded
    fun deleteOrder(
        @Field("token") token: String,
        @Field("order_id") orderId: Long
    ): Observable<ReceiveOrderResponse>

    /**
     * 物流明细
     * @param token 用户token
     * @param orderId 订单Id
     */
    @GET("api/order/express")
    fun shippingDetail(
        @Query("token") token: String,
        @Query("order_id") orderId: Long
    ): Observable<OrderShippingResponse>

    /**
     * 收货地址列表
     * @param token 用户token
     */
    @GET("api/user/addressList")
    fun addressList(
        @Query("token") token: String
    ): Observable<AddressListResponse>

    /**
     * 收货地址详情
     *
     */
    @GET("api/user/addressDetail")
    fun addressDetail(
        @Query("token") token: String,
        @Query("id") id: Int
    ): Observable<AddressDetailResponse>

    /**
     * 删除收货地址
     * @param token 用户token
     * @param id 对应的地址Id
     */
    @POST("api/user/delAddress")
    @FormUrlEncoded
    fun deleteAddress(
        @Field("token") token: String,
        @Field("id") id: Long
    ): Observable<BaseResponse>

    /**
     * 修改地址默认值
     * @param token 用户token
     * @param id 地址Id
     * @param is_default 是否默认 1-是 2-否
     */
    @GET("api/user/updateDefaultAddress")
    fun updateDefaultAddress(
        @Query("token") token: String,
        @Query("id") id: Int,
        @Query("is_default") is_default: Int
    ): Observable<BaseResponse>

    /**
     * 添加/编辑收货地址
     * @param token 用户token
     * @param id 地址id
     * @param consignee 收货人
     * @param gender （必填）收货人性别 1-男 0-女（） （必填）
     * @param mobile （必填）收货人手机号码（） 或者为 email
     * @param provinceId （必填）省
     * @param cityId （必填）市
     * @param districtId （必填）区
     * @param address （必填）收货地址
     * @param isDefault 是否默认 1-是 2-否（）
     */
    @POST("api/user/saveAddress")
    @FormUrlEncoded
    fun addAddress(
        @Field("token") token: String,
        @Field("id") id: Int = 0,
        @Field("consignee") consignee: String,
        @Field("gender") gender: Int,
        @Field("mobile") mobile: String,
        @Field("province") provinceId: Int,
        @Field("city") cityId: Int,
        @Field("district") districtId: Int,
        @Field("address") address: String,
        @Field("is_default") isDefault: Int
    ): Observable<BaseResponse>

    /**
     * 快递公司列表接口
     *
     */
    @GET("api/common/getDelivery")
    fun getDeliveryList(): Observable<DeliveryResponse>

    /**
     * 订单售后物流提交
     * @param token 用户token
     * @param orderId 订单Id
     * @param goodsId 商品Id
     * @param code 快递公司编号
     * @param shippingNo 快递单号
     */
    @POST("api/order/submitDelivery")
    @FormUrlEncoded
    fun submitDelivery(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goodsId: Long,
        @Field("code") code: String,
        @Field("shipping_no") shippingNo: String
    ): Observable<BaseResponse>

    /**
     * 余额充值
     */
    @POST("api/user/recharge")
    @FormUrlEncoded
    fun recharge(@FieldMap map: HashMap<String, String>): Observable<OrderPayResponse>

    /**
     * 拼团直接购买使用）
     * @param token 用户token
     * @param goodsId 商品Id
     * @param number 商品购买数量
     * @param specId 商品规格Id
     * @param shareId 分享者的UserId
     */
    @POST("api/group_order/buy")
    @FormUrlEncoded
    fun groupBuyNow(
        @Field("token") token: String,
        @Field("goods_id") goodsId: Int,
        @Field("goods_num") number: Int,
        @Field("item_id") specId: Int = 0,
        @Field("group_id") group_id: Int = 0,
        @Field("type") type: Int = 1,
        @Field("share_id") shareId: Int = 0
    ): Observable<OrderSubmitGroupResponse>

    /**
     * 订单提交
     * @param token 用户token
     * @param addressId 收货地址id
     * @param shareId 分享者的UserId
     * 在分享情况下传值
     * @param couponId 优惠券id
     */
    @POST("api/group_order/submitOrder")
    @FormUrlEncoded
    fun groupSubmit(
        @Field("token") token: String,
        @Field("type") type: Int = 1,
        @Field("goods_id") goodsId: Int? = 0,
        @Field("goods_num") number: Int,
        @Field("item_id") specId: String,
        @Field("group_id") group_id: Int = 0,
        @Field("address_id") addressId: Int,
        @Field("coupon_id") couponId: Int = 0,
        @Field("user_note") user_note: String,
        @Field("share_id") shareId: Int
    ): Observable<OrderSubmitResponse>

    /**
     * 订单取消
     * @param token 用户token
     * @param orderId 订单Id
     */
    @POST("api/group_order/cancel")
    @FormUrlEncoded
    fun groupOrderCancel(
        @Field("token") token: String,
        @Field("order_id") orderId: Long
    ): Observable<OrderCancelResponse>

    /**
     * 订单支付
     * @param token 用户token
     */
    @POST("api/group_order/payOrder")
    @FormUrlEncoded
    fun groupPayOrder(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("order_sn") orderSignNumber: String,
        @Field("pay_type") payType: String,
        @Field("type") type: String
    ): Observable<OrderPayResponse>

    /**
     * 我的拼团订单列表
     * @param token 用户token
     * @param type 0-全部 1-待支付 2-待收货 3-待评价 4-已完成
     * @param page 分页数
     * @param rows 分页大小
     * @return 返回数据
     */
    @GET("api/group_order/index")
    fun groupOrderList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") rows: Int,
        @Query("type") type: String
    ): Observable<OrderListResponse>

    /**
     * 我的拼团订单明细
     */
    @GET("api/group_order/detail")
    fun groupOrderDetail(
        @Query("token") token: String,
        @Query("order_id") orderId: Long
    ): Observable<OrderDetailResponse>

    /**
     * Group-buy counterpart of shippingDetail. It takes the same order_id parameter and returns
     * the same OrderShippingResponse type. The only difference is the group_order path, so regular
     * and group orders cannot be queried through each other's endpoint.
     */
    @GET("api/group_order/express")
    fun groupShippingDetail(
        @Query("token") token: String,
        @Query("order_id") orderId: Long
    ): Observable<OrderShippingResponse>

    /**
     * 确认收货
     * @param token 用户token
     * @param orderId 订单Id
     */
    @POST("api/group_order/confirm")
    @FormUrlEncoded
    fun groupReceiveOrder(
        @Field("token") token: String,
        @Field("order_id") orderId: Long
    ): Observable<ReceiveOrderResponse>

    /**
     * 申请售后商品列表数据接口
     * @param token 用户token
     * @param orderId 订单Id
     */
    @GET("api/group_order/applyRefund")
    fun groupRefundGoods(
        @Query("token") token: String,
        @Query("order_id") orderId: Long,
        @Query("goods_id") goodsId: Long
    ): Observable<RefundGoodsResponse>

    /**
     * 售后明细
     * @param token 用户token
     * @param orderId 对应的订单Id
     * @param goodsId 对应的商品id
     */
    @GET("api/group_order/refundDetail")
    fun groupRefundDetail(
        @Query("token") token: String,
        @Query("order_id") orderId: Long,
        @Query("goods_id") goodsId: Long
    ): Observable<RefundDetailResponse>

    /**
     * 售后提交
     * @param token 用户token
     * @param orderId 订单id
     * @param goodsId 商品id
     * @param type 售后类型 0-退货退款 1-换货
     * @param goodsStatus 货物状态 1-未收到货 2-已收到货 3-不退货
     * @param reason 原因
     * @param describe 描述
     * @param images 图片数组
     */
    @POST("api/group_order/submitRefund")
    @FormUrlEncoded
    fun groupRefundSubmit(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goodsId: Long,
        @Field("type") type: Int,
        @Field("goods_status") goodsStatus: Int,
        @Field("reason") reason: String,
        @Field("describe") describe: String,
        @Field("images") images: String
    ): Observable<BaseResponse>

    /**
     * 撤销售后
     * @param token 用户token
     * @param orderId 商品订单id
     * @param goodsId  商品id
     */
    @POST("api/group_order/cancelRefund")
    @FormUrlEncoded
    fun groupRefundUndo(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goodsId: Long
    ): Observable<BaseResponse>

    /**
     * 提交评论
     * @param token 用户token
     * @param orderId 订单Id
     * @param comment 评论内容
     */
    @POST("api/group_order/submitComment")
    @FormUrlEncoded
    fun groupSubmitEvaluate(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goods_id: Long,
        @Field("goods_rank") goods_rank: Int,
        @Field("comment") comment: String,
        @Field("images") images: String
    ): Observable<BaseResponse>

    /**
     * 删除订单
     * @param token 用户token
     * @param orderId 订单Id
     */
    @POST("api/group_order/delete")
    @FormUrlEncoded
    fun deleteGroupOrder(
        @Field("token") token: String,
        @Field("order_id") orderId: Long
    ): Observable<ReceiveOrderResponse>

    /**
     * 订单售后物流提交
     * @param token 用户token
     * @param orderId 订单Id
     * @param goodsId 商品Id
     * @param code 快递公司编号
     * @param shippingNo 快递单号
     */
    @POST("api/group_order/submitDelivery")
    @FormUrlEncoded
    fun groupSubmitDelivery(
        @Field("token") token: String,
        @Field("order_id") orderId: Long,
        @Field("goods_id") goodsId: Long,
        @Field("code") code: String,
        @Field("invoice_no") shippingNo: String
    ): Observable<BaseResponse>

    /**
     * 交易配置
     */
    @GET("api/user/tradeConfig")
    fun tradeConfig(
        @Query("token") token: String
    ): Observable<TradeConfigEntity>

    /**
     * Unlike most calls in this interface, this one and the bank-card calls below take no token
     * parameter. Any user identity has to reach the server some other way, for example through a
     * shared client interceptor, if one is installed. The response is wrapped in the generic
     * BaseEntry rather than a dedicated response type. Its payload is BindingBankData, which
     * presumably carries the out_trade_no that confirmBank expects; the shown code does not prove
     * this.
     */
    @POST("api/user/bindingBank")
    @FormUrlEncoded
    fun bindingBank(
        @Field("buyer_name") buyer_name: String,
        @Field("buyer_card_number") buyer_card_number: String,
        @Field("buyer_mobile") buyer_mobile: String,
        @Field("pyerIDNo") pyerIDNo: String
    ): Observable<BaseEntry<BindingBankData>>

    /**
     *
     * api/user/bank
     * 用户绑卡列表
     * GET
     */
    @GET("api/user/bank")
    fun userBank(): Observable<UserBankBean>

    /**
     *
     * /api/user/confirmBank
     * 绑卡提交验证接口
     * POST
     * @param out_trade_no String
     * @param mobile_verify_code String
     */
    @POST("/api/user/confirmBank")
    @FormUrlEncoded
    fun confirmBank(
        @Field("out_trade_no") out_trade_no: String,
        @Field("mobile_verify_code") mobile_verify_code: String
    ): Observable<BaseEntry<Any>>

    /**
     *
     * 支付接口-快捷验证
     * /api/user/fastConfirm
     * POST
     * @param paysn String
     * @param mobile_verify_code String
     * @param out_trade_no String
     */
    @POST("/api/user/fastConfirm")
    @FormUrlEncoded
    fun fastConfirm(
        @Field("paysn") paysn: String,
        @Field("mobile_verify_code") mobile_verify_code: String,
        @Field("out_trade_no") out_trade_no: String
    ): Observable<BaseEntry<Any>>

    /**
     *
     * 删除绑定银行卡
     * /api/user/delBank
     * GET
     * @param bank_id String
     */
    @GET("/api/user/delBank")
    fun delBank(
        @Query("bank_id") bank_id: String
    ): Observable<BaseEntry<Any>>
}
