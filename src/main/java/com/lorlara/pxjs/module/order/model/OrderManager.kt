/*
 * Wraps each order, group-buy, address, refund, bank-card and payment endpoint of OrderApi in one
 * method. Each method builds the request observable from apiService and wraps the caller's
 * listener in ResponseSubscribeListener. It passes both to the inherited subscribe and hands back
 * the Disposable. No method keeps state of its own, so call order is set by the callers and the
 * server, not here. Most methods take the session token as a parameter, tradeConfig reads
 * AccountManager.token itself, and the bank-card, recharge and delivery-list calls pass no token
 * argument at all.
 */
package com.lorlara.pxjs.module.order.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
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

import io.reactivex.disposables.Disposable

import java.util.HashMap

/**
 * apiService, used by every method, comes from BaseManager, which is given OrderApi's class here;
 * OrderManager declares no fields of its own.
 */
class OrderManager : BaseManager<OrderApi>(OrderApi::class.java) {

    //立即购买
    fun buyNow(
        token: String,
        goodsId: Int,
        number: Int,
        specId: Int,
        shareId: Int = 0,
        address_id: Int = 0,
        listener: SubscribeListener<OrderSubmitDetailResponse>
    ): Disposable {
        // shareId and address_id default to 0, and because listener comes after them, a caller
        // that leaves either default out must pass listener by name.
        val observable = apiService.buyNow(
            token,
            goodsId,
            number,
            specId,
            shareId, address_id
        )
        // The same wrap-and-subscribe step ends every method; the returned Disposable is the
        // handle a caller keeps so it can dispose of the request, for example when its screen goes
        // away.
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //待付款查询

    fun forPayStatus(
        token: String,
        goodsId: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // goodsId is a String here, unlike the Int taken by buyNow, and it is passed on unchanged.
        val observable = apiService.forPayStatus(
            token,
            goodsId
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //获取支付开关状态
    fun tradeConfig(
        listener: SubscribeListener<TradeConfigEntity>
    ): Disposable {
        // The token is not a parameter but is read from AccountManager at call time, so the
        // request carries whatever token AccountManager holds at that moment.
        val observable = apiService.tradeConfig(
            AccountManager.token
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //立即购买  团购
    fun groupBuyNow(
        token: String,
        goodsId: Int,
        number: Int,
        specId: Int,
        group_id: Int = 0,
        type: Int = 1,
        shareId: Int = 0,
        listener: SubscribeListener<OrderSubmitGroupResponse>
    ): Disposable {
        // group_id defaults to 0, type to 1 and shareId to 0; as in buyNow, skipping any of them
        // means naming listener, and the values go out with group_id and type ahead of shareId.
        val observable = apiService.groupBuyNow(
            token,
            goodsId,
            number,
            specId,
            group_id, type,
            shareId
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //收货地址列表
    fun addressList(token: String, listener: SubscribeListener<AddressListResponse>): Disposable {
        val observable = apiService.addressList(token)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //收货地址详情
    fun addressDetail(
        token: String,
        id: Int,
        listener: SubscribeListener<AddressDetailResponse>
    ): Disposable {
        // id is an Int here, while deleteAddress takes a Long for an address id; converting
        // between them is left to callers.
        val observable = apiService.addressDetail(token, id)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //提交（新增，编辑）收货地址
    fun addAddress(
        token: String,
        address: AddressDetailEntity,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // The entity is spread into separate fields, and its Boolean isDefault becomes an Int:
        // true sends 1, false sends 0. address.id is sent as it stands in both cases.
        val observable = apiService.addAddress(
            token, address.id, address.consignee, address.gender,
            address.mobile, address.province, address.city, address.district, address.address,
            if (address.isDefault) 1 else 0
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //地址编辑页修改默认地址
    fun updateDefaultAddress(
        token: String,
        id: Int, is_default: Int,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // is_default is passed through as a raw Int with no check, unlike addAddress, which
        // derives it from a Boolean, so the caller must supply the value the server expects.
        val observable = apiService.updateDefaultAddress(token, id, is_default)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //提交订单
    fun submitOrder(
        token: String,
        addressId: Int, shareId: Int, couponId: Int, cartList: String,
        listener: SubscribeListener<OrderSubmitResponse>
    ): Disposable {
        // The endpoint is named submit in OrderApi; cartList travels as one String, so any list
        // must be serialized by the caller before this call.
        val observable = apiService.submit(
            token, addressId, shareId, couponId, cartList
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //提现绑定的银行卡列表

    fun userBank(
        listener: SubscribeListener<UserBankBean>
    ): Disposable {
        // No token is passed here, unlike the order and address calls.
        val observable = apiService.userBank()
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //删除提现绑定银行卡

    fun delBank(
        id: String,
        listener: SubscribeListener<BaseEntry<Any>>
    ): Disposable {
        // The card id is a String and goes out unchanged; the reply is only the generic BaseEntry
        // wrapper.
        val observable = apiService.delBank(id)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //充值、缴保证金
    fun recharge(
        map: HashMap<String, String>,
        listener: SubscribeListener<OrderPayResponse>
    ): Disposable {
        // The map is sent exactly as the caller built it; nothing here adds, removes or checks
        // keys, so every field the endpoint needs must already be in it.
        val observable = apiService.recharge(map)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //易联支付绑卡
    fun bindingBank(
        buyer_name: String,
        buyer_card_number: String,
        buyer_mobile: String,
        pyerIDNo: String,
        listener: SubscribeListener<BaseEntry<BindingBankData>>
    ): Disposable {

        // The holder's name, card number, mobile and ID number pass straight through in this
        // order, with no token; the reply carries BindingBankData inside BaseEntry.
        val observable =
            apiService.bindingBank(buyer_name, buyer_card_number, buyer_mobile, pyerIDNo)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //易联支付验证码校验接口
    fun confirmBank(
        out_trade_no: String,
        mobile_verify_code: String,
        listener: SubscribeListener<BaseEntry<Any>>
    ): Disposable {

        // Sends the trade number and the verification code as given; with BaseEntry<Any> as the
        // result, callers get no typed data beyond the wrapper.
        val observable = apiService.confirmBank(out_trade_no, mobile_verify_code)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //充值易联支付验证码
    fun fastConfirm(
        paysn: String,
        mobile_verify_code: String,
        out_trade_no: String,
        listener: SubscribeListener<BaseEntry<Any>>
    ): Disposable {

        // Like confirmBank but also sends paysn. The call order is paysn, then the code, then
        // out_trade_no, which differs from this method's own parameter order only in name, not
        // position.
        val observable = apiService.fastConfirm(paysn, mobile_verify_code, out_trade_no)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购提交订单
    fun submitGroupOrder(
        token: String, type: Int, goodsId: Int? = 0,
        number: Int, specId: String, group_id: Int, addressId: Int,
        couponId: Int, user_note: String, shareId: Int,
        listener: SubscribeListener<OrderSubmitResponse>
    ): Disposable {
        // goodsId is nullable with a default of 0 and is forwarded as Int?, so a caller may pass
        // null explicitly. specId is a String here, whereas groupBuyNow takes it as an Int.
        val observable = apiService.groupSubmit(
            token, type, goodsId, number,
            specId, group_id, addressId, couponId, user_note, shareId
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //支付订单
    fun payOrder(
        token: String,
        orderId: Long,
        orderSignNumber: String,
        payType: String,
        bank_id: String,
        item_id: String = "",
        listener: SubscribeListener<OrderPayResponse>
    ): Disposable {
        // Worked example: payType "wechat" gives channel "0"; any other value, including "" or
        // "WeChat" (the comparison is case-sensitive), gives "1".
        val payChannel = if (payType == "wechat") "0" else "1"
        // When a call fits both payOrder overloads, Kotlin picks the one that needs no default
        // value. This version therefore runs only when item_id is given, so passing item_id = ""
        // is how to reach it with an empty value.
        val observable =
            apiService.payOrder(token, orderId, orderSignNumber, payType, bank_id, item_id, payChannel)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }
    //支付订单
    fun payOrder(
        token: String,
        orderId: Long,
        orderSignNumber: String,
        payType: String,
        bank_id: String,
        listener: SubscribeListener<OrderPayResponse>
    ): Disposable {
        // Same channel rule as the overload above; this one sends no item_id and uses the shorter
        // apiService.payOrder.
        val payChannel = if (payType == "wechat") "0" else "1"
        val observable =
            apiService.payOrder(token, orderId, orderSignNumber, payType, bank_id, payChannel)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }
    //团购支付订单
    fun groupPayOrder(
        token: String,
        orderId: Long,
        orderSignNumber: String,
        payType: String,
        listener: SubscribeListener<OrderPayResponse>
    ): Disposable {
        // Same "wechat" to "0", otherwise "1" mapping; group payment sends neither bank_id nor
        // item_id.
        val payChannel = if (payType == "wechat") "0" else "1"
        val observable =
            apiService.groupPayOrder(token, orderId, orderSignNumber, payType, payChannel)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //购物车结算
    fun cartBuy(
        token: String,
        cartIds: String,
        addressId: Int,
        listener: SubscribeListener<OrderSubmitDetailResponse>
    ): Disposable {
        // cartIds is one String, so several cart entries must be joined by the caller in the
        // format the server expects; addressId is an Int.
        val observable = apiService.cartBuy(
            token,
            cartIds, addressId
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //订单列表
    fun orderList(
        token: String,
        page: Int,
        rows: Int,
        type: String,
        listener: SubscribeListener<OrderListResponse>
    ): Disposable {
        // page, rows and the String type filter are forwarded unchanged; groupOrderList returns
        // the same OrderListResponse type.
        val observable = apiService.orderList(token, page, rows, type)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购订单列表
    fun groupOrderList(
        token: String,
        page: Int,
        rows: Int,
        type: String,
        listener: SubscribeListener<OrderListResponse>
    ): Disposable {
        val observable = apiService.groupOrderList(token, page, rows, type)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //订单取消
    fun orderCancel(
        token: String,
        orderId: Long,
        listener: SubscribeListener<OrderCancelResponse>
    ): Disposable {
        // orderId is a Long here and in every order call that follows, while goods and address ids
        // in the purchase calls above are Ints.
        val observable = apiService.orderCancel(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购订单取消
    fun groupOrderCancel(
        token: String,
        orderId: Long,
        listener: SubscribeListener<OrderCancelResponse>
    ): Disposable {
        val observable = apiService.groupOrderCancel(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //订单详情
    fun orderDetail(
        token: String,
        orderId: Long,
        listener: SubscribeListener<OrderDetailResponse>
    ): Disposable {
        // Regular and group order details share the OrderDetailResponse type, so the same parsing
        // applies to both.
        val observable = apiService.orderDetail(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购订单详情
    fun groupOrderDetail(
        token: String,
        orderId: Long,
        listener: SubscribeListener<OrderDetailResponse>
    ): Disposable {
        val observable = apiService.groupOrderDetail(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))


    }

    //订单物流
    fun orderShippingDetail(
        token: String,
        orderId: Long,
        listener: SubscribeListener<OrderShippingResponse>
    ): Disposable {
        // The OrderApi endpoint is named shippingDetail, without the order prefix this method
        // carries.
        val observable = apiService.shippingDetail(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购物流
    fun groupShippingDetail(
        token: String,
        orderId: Long,
        listener: SubscribeListener<OrderShippingResponse>
    ): Disposable {
        val observable = apiService.groupShippingDetail(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))


    }

    //确认收货
    fun receiveOrder(
        token: String,
        orderId: Long,
        listener: SubscribeListener<ReceiveOrderResponse>
    ): Disposable {
        // Confirming receipt returns ReceiveOrderResponse, the same type that deleteOrder and
        // deleteGroupOrder report with.
        val observable = apiService.receiveOrder(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购确认收货
    fun groupReceiveOrder(
        token: String,
        orderId: Long,
        listener: SubscribeListener<ReceiveOrderResponse>
    ): Disposable {
        val observable = apiService.groupReceiveOrder(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //申请退款 选择退款商品列表
    fun refundGoods(
        token: String,
        orderId: Long,
        goodsId: Long,
        listener: SubscribeListener<RefundGoodsResponse>
    ): Disposable {
        // goodsId is a Long here and in the other refund calls, unlike the Int goodsId of buyNow.
        val observable = apiService.refundGoods(token, orderId, goodsId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购申请退款 选择退款商品列表
    fun groupRefundGoods(
        token: String,
        orderId: Long,
        goodsId: Long,
        listener: SubscribeListener<RefundGoodsResponse>
    ): Disposable {
        val observable = apiService.groupRefundGoods(token, orderId, goodsId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //提交退款申请
    fun refundSubmit(
        token: String, orderId: Long, goodsId: Long, type: Int, goodsStatus: Int,
        reason: String, describe: String, images: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // All eight values pass through in this order. images is one String, so several images
        // must be combined by the caller, and type and goodsStatus are raw Ints with no check.
        val observable = apiService.refundSubmit(
            token, orderId, goodsId, type,
            goodsStatus, reason, describe, images
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购提交退款申请
    fun groupRefundSubmit(
        token: String, orderId: Long, goodsId: Long, type: Int, goodsStatus: Int,
        reason: String, describe: String, images: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Takes exactly the same parameters as refundSubmit and differs only in the group endpoint
        // it calls.
        val observable = apiService.groupRefundSubmit(
            token, orderId, goodsId, type,
            goodsStatus, reason, describe, images
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }


    //退款详情
    fun refundDetail(
        token: String, refundId: Long, orderId: Long, goodsId: Long,
        listener: SubscribeListener<RefundDetailResponse>
    ): Disposable {
        // Only the regular variant takes refundId; groupRefundDetail identifies a refund by order
        // and goods ids alone.
        val observable = apiService.refundDetail(token, refundId, orderId, goodsId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购退款详情
    fun groupRefundDetail(
        token: String, orderId: Long, goodsId: Long,
        listener: SubscribeListener<RefundDetailResponse>
    ): Disposable {
        val observable = apiService.groupRefundDetail(token, orderId, goodsId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //撤销退款
    fun refundUndo(
        token: String, orderId: Long, goodsId: Long,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // Undo is keyed by order and goods ids, not by a refund id.
        val observable = apiService.refundUndo(token, orderId, goodsId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购撤销退款
    fun groupRefundUndo(
        token: String, orderId: Long, goodsId: Long,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        val observable = apiService.groupRefundUndo(token, orderId, goodsId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //退款选择物流
    fun deliveryList(
        listener: SubscribeListener<DeliveryResponse>
    ): Disposable {
        // Takes no token or ids; the result is the same for every caller of this method.
        val observable = apiService.getDeliveryList()
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //退款提交物流
    fun submitDelivery(
        token: String, orderId: Long, goodsId: Long, code: String, shippingNo: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // code and shippingNo go out unchanged alongside the order and goods ids; no format check
        // happens here.
        val observable = apiService.submitDelivery(token, orderId, goodsId, code, shippingNo)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购退款提交物流
    fun groupSubmitDelivery(
        token: String, orderId: Long, goodsId: Long, code: String, shippingNo: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        val observable = apiService.groupSubmitDelivery(token, orderId, goodsId, code, shippingNo)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //提交评价
    fun submitEvaluate(
        token: String, orderId: Long, comment: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // The regular evaluation sends only the order id and the comment text, while
        // groupSubmitEvaluate also sends goods_id, goods_rank and images.
        val observable = apiService.submitEvaluate(token, orderId, comment)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //团购提交评价
    fun groupSubmitEvaluate(
        token: String,
        orderId: Long,
        goods_id: Long,
        goods_rank: Int,
        comment: String,
        images: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        val observable = apiService.groupSubmitEvaluate(
            token,
            orderId,
            goods_id,
            goods_rank,
            comment,
            images
        )
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //删除收货地址
    fun deleteAddress(
        token: String, id: Long,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // The address id is a Long here, though addressDetail and updateDefaultAddress take an
        // Int.
        val observable = apiService.deleteAddress(token, id)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //删除订单
    fun deleteOrder(
        token: String, orderId: Long,
        listener: SubscribeListener<ReceiveOrderResponse>
    ): Disposable {
        // Deleting answers with ReceiveOrderResponse, the same type used when confirming receipt.
        val observable = apiService.deleteOrder(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

    //删除团购订单
    fun deleteGroupOrder(
        token: String, orderId: Long,
        listener: SubscribeListener<ReceiveOrderResponse>
    ): Disposable {
        val observable = apiService.deleteGroupOrder(token, orderId)
        return subscribe(observable, ResponseSubscribeListener(listener))
    }

}
