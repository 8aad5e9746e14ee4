/*
 * Drives the order screens: each public method wraps one MutableLiveData in a
 * ViewModelSubscribeListener, passes it to OrderManager, and usually adds the returned
 * subscription to getDispose(). Results then arrive through the matching LiveData field. Some
 * listeners adjust the response before passing it on: they seed coupon totals, tag a list position
 * or set paging flags. State carries across calls. submitOrder and submitGroupOrder read what
 * buyNow/cartBuy and groupBuyNow left in orderLiveData and orderGroupLiveData, startCountDown
 * reads and rewrites orderDetailLiveData, and orderList/groupOrderList share the page counter.
 */
package com.lorlara.pxjs.module.order.vm

import android.app.Application
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lorlara.lib.base.QueryShippingResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.module.order.entity.BaseEntry
import com.lorlara.pxjs.module.order.entity.BindingBankData
import com.lorlara.pxjs.module.order.entity.CartEntity
import com.lorlara.pxjs.module.order.entity.OrderCancelResponse
import com.lorlara.pxjs.module.order.entity.OrderDetailResponse
import com.lorlara.pxjs.module.order.entity.OrderListResponse
import com.lorlara.pxjs.module.order.entity.OrderPayResponse
import com.lorlara.pxjs.module.order.entity.OrderShippingResponse
import com.lorlara.pxjs.module.order.entity.OrderSubmitDetailResponse
import com.lorlara.pxjs.module.order.entity.OrderSubmitGroupResponse
import com.lorlara.pxjs.module.order.entity.OrderSubmitResponse
import com.lorlara.pxjs.module.order.entity.ReceiveOrderResponse
import com.lorlara.pxjs.module.order.entity.SubmitOrderFormatEntity
import com.lorlara.pxjs.module.order.entity.TradeConfigEntity
import com.lorlara.pxjs.module.order.model.OrderManager
import com.lorlara.pxjs.module.order.ui.OrderListRefreshEvent
import com.lorlara.pxjs.utils.PayResult
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 订单
 */
class OrderViewModel(application: Application) : MemberCardViewModel(application) {

    /**
     * Performs every request in this class; each call takes a listener and returns a subscription.
     * All callers except orderList and groupOrderList add that subscription to getDispose().
     */
    private val orderManager = OrderManager()
    /**
     * Shared by submitOrder and submitGroupOrder, so a normal and a group submission report
     * through the same field.
     */
    val orderSubmitLiveData = MutableLiveData<HttpResponse<OrderSubmitResponse>>()
    val bindingBankLiveData = MutableLiveData<HttpResponse<BaseEntry<BindingBankData>>>()
    val confirmBankLiveData = MutableLiveData<HttpResponse<BaseEntry<Any>>>()
    val delBankLiveData = MutableLiveData<HttpResponse<BaseEntry<Any>>>()
    val fastConfirmLiveData = MutableLiveData<HttpResponse<BaseEntry<Any>>>()

    val tradeConfigLiveData = MutableLiveData<HttpResponse<TradeConfigEntity>>()
    private val payResultLiveData = MutableLiveData<PayResult>()

    /**
     * Private backing field; observers reach it only through orderListStatusSubscribe, which is
     * what fills it.
     */
    private val orderListRefreshLiveData = MutableLiveData<OrderListRefreshEvent>()

    /**
     * Besides holding the detail result, its progress.end_time is the countdown source that
     * startCountDown reads and that the timer keeps overwriting.
     */
    val orderDetailLiveData = MutableLiveData<HttpResponse<OrderDetailResponse>>()
    val orderLiveData = MutableLiveData<HttpResponse<OrderSubmitDetailResponse>>()
    val orderGroupLiveData = MutableLiveData<HttpResponse<OrderSubmitGroupResponse>>()
    val orderListLiveData = MutableLiveData<HttpResponse<OrderListResponse>>()
    val orderCancelLiveData = MutableLiveData<HttpResponse<OrderCancelResponse>>()
    val orderShippingLiveData = MutableLiveData<HttpResponse<OrderShippingResponse>>()
    val queryShippingLiveData = MutableLiveData<HttpResponse<QueryShippingResponse>>()
    val receiveOrderLiveData = MutableLiveData<HttpResponse<ReceiveOrderResponse>>()
    /**
     * Seconds left on the order countdown, posted once per tick and set to 0 when the timer
     * finishes.
     */
    val countDownLiveData = MutableLiveData<Long>()
    val deleteOrderLiveData = MutableLiveData<HttpResponse<ReceiveOrderResponse>>()
    val forPayStatusLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    /**
     * Holds at most one running timer: startCountDown replaces it and onCleared cancels it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Filter passed to both list requests; empty until a caller sets it.
     */
    var orderType: String = ""
    /**
     * Page size sent with list requests, and also the threshold for hasMore: a page with fewer
     * items means there is nothing after it.
     */
    private val numb = 20
    /**
     * Next page to request. It advances only after a successful list response and goes back to 1
     * when restart is true.
     */
    var page = 1
        private set

    val rechargeLiveData = MutableLiveData<HttpResponse<OrderPayResponse>>()

    /**
     * 取消订单计时器
     */
    override fun onCleared() {
        super.onCleared()
        // Stops further onTick/onFinish callbacks, so the timer no longer writes into LiveData
        // after the ViewModel is cleared.
        timer?.let {
            timer?.cancel()
        }
    }

    /**
     * 订单倒计时---单
     */
    fun startCountDown() {
        // Cancels any earlier timer first; otherwise two timers would both write countDownLiveData
        // and end_time.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        // end_time is taken as seconds and turned into milliseconds. For example, 90 gives a 90000
        // ms timer ticking every 1000 ms. A missing end_time gives 0 ms, so onFinish fires
        // straight away.
        timer = object : CountDownTimer(
            (orderDetailLiveData.value?.response?.data?.progress?.end_time
                ?: 0) * 1000, 1000
        ) {
            override fun onFinish() {
                countDownLiveData.value = 0L
                // Sets the stored end_time to 0 so a later restart or re-read of the detail does
                // not count down again.
                orderDetailLiveData.value?.response?.data?.progress?.end_time = 0L

            }

            override fun onTick(millisUntilFinished: Long) {
                // Writes the remaining whole seconds back into the detail data. A tick at 89500 ms
                // stores 89, so a later startCountDown resumes from what is left rather than from
                // the original value.
                orderDetailLiveData.value?.response?.data?.progress?.end_time =
                    millisUntilFinished / 1000
                countDownLiveData.value = millisUntilFinished / 1000
            }

        }
        timer?.start()
    }

    /** 提交订单--普通订单，直接购买[立即购买]
     * @param token 用户身份凭证
     * @param goodsId 立即购买的商品ID
     * @param number 商品数量
     * @param specId 规格ID&#xFF0C;对应products表ID&#xFF0C;次字段只在直接购买时立即购买时有效
     * @param shareId 分享ID
     * @param addressId 用户地址ID
     */
    fun buyNow(
        token: String,
        goodsId: Int,
        number: Int,
        specId: Int = 0,
        shareId:Int=0,
        addressId: Int = 0
    ) {

        val listener =
            object : ViewModelSubscribeListener<OrderSubmitDetailResponse>(orderLiveData) {
                override fun onSuccess(resp: OrderSubmitDetailResponse) {
                    resp.data?.let {
                        // Starts the coupon-applied total at the plain goods total, turned to a
                        // string, so the screen shows a price before any coupon is chosen.
                        it.useCouponTotalPrice = it.goodsTotalFee.toString()
                        //商品
                        for (entity in it.cartList) {
                            //本地使用，不进行submit提交
                            entity.useCouponTotalPrice = entity.shopTotalFee
                        }
                    }
                    // Called after the mutation, so whatever the base listener does with resp sees
                    // the seeded totals.
                    super.onSuccess(resp)
                }
            }
        orderManager.buyNow(token, goodsId, number, specId,shareId, addressId, listener).also {
            getDispose().add(it)
        }
    }

    /**
     * 提交拼团订单---拼团
     */
    fun groupBuyNow(
        token: String,
        goodsId: Int,
        number: Int,
        specId: Int = 0,
        group_id: Int = 0,
        type: Int = 1,
        shareId: Int = 0
    ) {

        val listener =
            object : ViewModelSubscribeListener<OrderSubmitGroupResponse>(orderGroupLiveData) {
                override fun onSuccess(resp: OrderSubmitGroupResponse) {
                    resp.data?.let {
                        // For a group order the seeded total sits on the single goods entry;
                        // nothing is set when goods is null.
                        it.goods?.useCouponTotalPrice = it.goodsTotalFee
                    }
                    super.onSuccess(resp)
                }
            }
        orderManager.groupBuyNow(
            token,
            goodsId,
            number,
            specId,
            group_id,
            type,
            shareId,
            listener
        ).also {
            getDispose().add(it)
        }
    }

    /**
     * 查看订单支付结果---单
     */
    fun forPayStatus(token: String, order_sn: String): MutableLiveData<HttpResponse<BaseResponse>> {
        // The plain listener passes the response through unchanged; the same LiveData is also
        // returned so the caller can observe it directly.
        val listener = ViewModelSubscribeListener(forPayStatusLiveData)
        orderManager.forPayStatus(token, order_sn, listener).also {
            getDispose().add(it)
        }
        return forPayStatusLiveData
    }

    /**
     * 提交订单---单
     */
    fun submitOrder(
        token: String,
        shareId: Int = 0
    ): MutableLiveData<HttpResponse<OrderSubmitResponse>> {
        val listener = ViewModelSubscribeListener(orderSubmitLiveData)
        // Submission relies on the preview already stored in orderLiveData by buyNow or cartBuy.
        // With no preview data no request is sent, but orderSubmitLiveData is still returned.
        orderLiveData.value?.response?.data?.let {
            //根据即时购买或者购物车的具体项，提交未结算的
            val goods = formatOrderRequestParam(it.cartList)
            // A missing address or an unselected coupon is sent as 0.
            orderManager.submitOrder(
                token,
                it.address?.id ?: 0,
                shareId,
                it.selectCoupon?.couponId ?: 0,//根据优惠券，提交优惠
                goods,
                listener
            ).also { item ->
                getDispose().add(item)
            }
        }
        return orderSubmitLiveData
    }

    /**
     * 充值
     */
    fun recharge(map: HashMap<String, String>) {
        // The map is forwarded as-is, so the caller builds every request parameter.
        val listener = ViewModelSubscribeListener(rechargeLiveData)
        orderManager.recharge(map, listener)
            .also { getDispose().add(it) }
    }

    /**
     * 删除卡
     */
    fun delBank(id: String): MutableLiveData<HttpResponse<BaseEntry<Any>>> {
        // The delete, bind, confirm and fast-confirm calls each return their own LiveData, so
        // callers can observe right where they call.
        val listener = ViewModelSubscribeListener(delBankLiveData)
        orderManager.delBank(id, listener)
            .also { getDispose().add(it) }
        return delBankLiveData
    }

    /**
     * 卡绑定
     *
     * @param buyer_name      持卡人姓名
     * @param buyer_card_number 持卡人卡号
     * @param buyer_mobile    银行预留手机号码
     * @param pyerIDNo       身份证号
     */
    fun bindingBank(
        buyer_name: String,
        buyer_card_number: String,
        buyer_mobile: String,
        pyerIDNo: String
    ): MutableLiveData<HttpResponse<BaseEntry<BindingBankData>>> {
        val listener = ViewModelSubscribeListener(bindingBankLiveData)
        orderManager.bindingBank(buyer_name, buyer_card_number, buyer_mobile, pyerIDNo, listener)
            .also { getDispose().add(it) }
        return bindingBankLiveData
    }

    /**
     * 银行卡绑定短信验证码
     */
    fun confirmBank(
        out_trade_no: String,
        mobile_verify_code: String
    ): MutableLiveData<HttpResponse<BaseEntry<Any>>> {
        val listener = ViewModelSubscribeListener(confirmBankLiveData)
        orderManager.confirmBank(out_trade_no, mobile_verify_code, listener)
            .also { getDispose().add(it) }
        return confirmBankLiveData
    }

    /**
     * 快捷支付发短信验证码
     */
    fun fastConfirm(
        paysn: String,
        mobile_verify_code: String,
        out_trade_no: String
    ): MutableLiveData<HttpResponse<BaseEntry<Any>>> {
        val listener = ViewModelSubscribeListener(fastConfirmLiveData)
        orderManager.fastConfirm(paysn, mobile_verify_code, out_trade_no, listener)
            .also { getDispose().add(it) }
        return fastConfirmLiveData
    }

    /**
     * 获取实名信息
     */
    fun tradeConfig() {
        val listener = ViewModelSubscribeListener(tradeConfigLiveData)
        orderManager.tradeConfig(listener)
            .also { getDispose().add(it) }
    }

    /**
     * 提交拼团订单---单
     */
    fun submitGroupOrder(
        token: String,
        type: Int,
        group_id: Int = 0,
        user_note: String,
        shareId: Int = 0
    ): MutableLiveData<HttpResponse<OrderSubmitResponse>> {
        val listener = ViewModelSubscribeListener(orderSubmitLiveData)
        // Reads the preview left by groupBuyNow. goods must be non-null here: the !! accesses
        // throw a NullPointerException otherwise, while a null response skips the request
        // entirely.
        orderGroupLiveData.value?.response?.data?.let {
            //根据即时购买或者购物车的具体项，提交未结算的
            orderManager.submitGroupOrder(
                token,
                type,
                it.goods?.goodsId,
                it.goods!!.goodsNumber,
                it.goods!!.itemId,
                group_id,
                it.address?.id ?: 0,
                it.goods!!.selectCoupon?.couponId ?: 0,
                user_note, shareId,
                listener
            ).also { item ->
                getDispose().add(item)
            }
        }
        return orderSubmitLiveData
    }


    /**
     * 支付订单---拼团【微信支付宝】
     *
     * @param token
     * @param orderId
     * @param payType
     * @param uiPosition 当多个支付在同一个页面，使用具体的ui位置进行区分
     */
    fun groupPayOrder(
        token: String,
        orderId: Long,
        orderSignNumber: String,
        payType: String,
        uiPosition: Int = 0
    ) {
        // Publishes into payOrderLiveData, which is not declared in this class, rather than into
        // one of the fields above.
        val listener =
            object : ViewModelSubscribeListener<OrderPayResponse>(payOrderLiveData) {
                override fun onSuccess(resp: OrderPayResponse) {
                    // Stamps the response with uiPosition so an observer can tell which of several
                    // pay controls on one screen it answers.
                    resp.data.uiPosition = uiPosition
                    super.onSuccess(resp)
                }
            }
        orderManager.groupPayOrder(token, orderId, orderSignNumber, payType, listener)
            .also { getDispose().add(it) }
    }

    /**
     * 加入购物车后直接购买
     * @param token 用户身份凭证
     * @param addressId 用户地址ID（可选）
     */
    fun cartBuy(token: String, cartIds: String, addressId: Int = 0) {

        // Same preview handling as buyNow, applied to a cart checkout; submitOrder later reads
        // this data from orderLiveData.
        val listener =
            object : ViewModelSubscribeListener<OrderSubmitDetailResponse>(orderLiveData) {
                override fun onSuccess(resp: OrderSubmitDetailResponse) {
                    resp.data?.let {
                        it.useCouponTotalPrice = it.goodsTotalFee.toString()
                        //商品
                        for (entity in it.cartList) {
                            //本地使用，不进行submit提交
                            entity.useCouponTotalPrice = entity.shopTotalFee
                        }
                    }
                    super.onSuccess(resp)
                }
            }
        orderManager.cartBuy(token, cartIds, addressId, listener).also {
            getDispose().add(it)
        }
    }

    /**
     * 我的订单列表
     *
     * @param token
     */
    fun orderList(token: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<OrderListResponse>(orderListLiveData) {
            override fun onSuccess(resp: OrderListResponse) {
                // Worked example with numb = 20: page 1 returns 20 items, so hasMore is true and
                // loadMore is false, and page becomes 2. Page 2 returns 7 items, so hasMore is
                // false and loadMore is true, and page becomes 3.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                // The page is incremented after super.onSuccess, so loadMore reflects the page
                // that was just loaded, not the next one.
                page++
            }
        }
        // Resetting before the request makes a restart fetch page 1 and, on success, report
        // loadMore false.
        if (restart) {
            page = 1
        }
        // Sends the page as it stands now; a second call before the first succeeds requests the
        // same page again.
        orderManager.orderList(token, page, numb, orderType, listener)
    }

    /**
     * 我的订单列表---拼团
     *
     * @param token
     */
    fun groupOrderList(token: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<OrderListResponse>(orderListLiveData) {
            override fun onSuccess(resp: OrderListResponse) {
                resp.data?.let {
                    for (entity in it) {
                        // Recomputes totalNumber from zero as the sum of goodsNum over the order's
                        // goods, e.g. 2 + 3 gives 5. It also copies the order's people onto every
                        // goods entry, so each item row can show them.
                        entity.goods?.let { goods ->
                            entity.totalNumber = 0
                            for (g1 in goods) {
                                entity.totalNumber += g1.goodsNum
                                entity.people?.let { peoples ->
                                    g1.people = peoples
                                }
                            }
                        }
                    }
                }
                // Same paging rule and page increment as orderList, sharing the same page counter
                // and orderListLiveData.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) {
            page = 1
        }
        orderManager.groupOrderList(token, page, numb, orderType, listener)
    }

    /**
     * 取消订单
     * @param token
     * @param orderId
     */
    fun cancelOrder(
        token: String,
        orderId: Long,
        uiPosition: Int,
        isGroup: Boolean = false
    ) {
        val listener =
            object : ViewModelSubscribeListener<OrderCancelResponse>(orderCancelLiveData) {
                override fun onSuccess(resp: OrderCancelResponse) {
                    // The list position travels back on the response, so the observer can update
                    // that row without searching for the order.
                    resp.uiPosition = uiPosition
                    super.onSuccess(resp)
                }
            }
        // isGroup picks the group or the normal endpoint; both report to the same LiveData.
        if (!isGroup) {
            orderManager.orderCancel(token, orderId, listener).also {
                getDispose().add(it)
            }
        } else {
            orderManager.groupOrderCancel(token, orderId, listener).also {
                getDispose().add(it)
            }
        }
    }

    /**
     * 订单详情
     * @param token
     * @param orderId
     */
    fun orderDetail(
        token: String,
        orderId: Long,
        isGroup: Boolean = false
    ): MutableLiveData<HttpResponse<OrderDetailResponse>> {
        // Also feeds startCountDown, which should run only after this response has been stored.
        val listener = ViewModelSubscribeListener(orderDetailLiveData)
        if (!isGroup) {
            orderManager.orderDetail(token, orderId, listener).also {
                getDispose().add(it)
            }
        } else {
            orderManager.groupOrderDetail(token, orderId, listener).also {
                getDispose().add(it)
            }
        }

        return orderDetailLiveData
    }

    /**
     * 查看物流--第一个接口
     */
    fun orderShippingDetail(token: String, orderId: Long, isGroup: Boolean = false) {
        val listener =
            object : ViewModelSubscribeListener<OrderShippingResponse>(orderShippingLiveData) {
                override fun onSuccess(resp: OrderShippingResponse) {
                    // The shipping summary is published first; a second request for the tracking
                    // details then runs with its number and carrier code.
                    super.onSuccess(resp)
                    resp.data?.let {
                        // Results of this follow-up call land in queryShippingLiveData, not in
                        // orderShippingLiveData.
                        queryShipping(token, it.shippingNo, it.shippingCode)
                    }

                }
            }
        if (!isGroup) {
            orderManager.orderShippingDetail(token, orderId, listener)
                .also { getDispose().add(it) }
        } else {
            orderManager.groupShippingDetail(token, orderId, listener).also {
                getDispose().add(it)
            }
        }
    }

    /**
     * 查看物流
     */
    fun queryShipping(token: String, shippingNo: String, shippingCode: String) {
        val listener = ViewModelSubscribeListener(queryShippingLiveData)
        orderManager.queryShipping(token, shippingNo, shippingCode, listener)
            .also { getDispose().add(it) }
    }

    /**
     * 删除订单
     *
     * @param orderId
     */
    fun deleteOrder(
        orderId: Long,
        uiPosition: Int = -1,
        isGroup: Boolean = false
    ) {
        // uiPosition defaults to -1 when the caller has no list row to update.
        val listener =
            object : ViewModelSubscribeListener<ReceiveOrderResponse>(deleteOrderLiveData) {
                override fun onSuccess(resp: ReceiveOrderResponse) {
                    resp.uiPosition = uiPosition
                    super.onSuccess(resp)
                }
            }
        if (!isGroup) {
            // Unlike the other calls, this one takes its token from AccountManager instead of a
            // parameter.
            orderManager.deleteOrder(AccountManager.getToken(), orderId, listener).also {
                getDispose().add(it)
            }
        } else {
            orderManager.deleteGroupOrder(AccountManager.getToken(), orderId, listener).also {
                getDispose().add(it)
            }
        }
    }

    /**
     * 确认收货
     *
     * @param orderId
     */
    fun receiveOrder(token: String, uiPosition: Int, orderId: Long, isGroup: Boolean = false) {
        val listener =
            object : ViewModelSubscribeListener<ReceiveOrderResponse>(receiveOrderLiveData) {
                override fun onSuccess(resp: ReceiveOrderResponse) {
                    // Marks the response with the row position, as cancel and delete do.
                    resp.uiPosition = uiPosition
                    super.onSuccess(resp)
                }
            }
        if (!isGroup) {
            orderManager.receiveOrder(token, orderId, listener).also {
                getDispose().add(it)
            }
        } else {
            orderManager.groupReceiveOrder(token, orderId, listener).also {
                getDispose().add(it)
            }
        }
    }

    /**
     * 订阅订单状态刷新事件
     */
    fun orderListStatusSubscribe(): MutableLiveData<OrderListRefreshEvent> {
        // Every call adds another RxBus subscription to getDispose(), and each of them writes into
        // the same LiveData. Events are delivered on the main thread, as setting value requires.
        RxBus.toObservable(OrderListRefreshEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ v -> orderListRefreshLiveData.value = v }) { v -> v.printStackTrace() }
            .also {
                getDispose().add(it)
            }
        return orderListRefreshLiveData
    }

    /**
     * 格式化商品数据
     */
    private fun formatOrderRequestParam(cartList: List<CartEntity>): String {
        // Builds one request entry per shop that has goods and returns them as a JSON array
        // string.
        val formatList = ArrayList<SubmitOrderFormatEntity>()
        for (entity in cartList) {
            // Shops with no goods are skipped; an empty cartList gives "[]".
            if (entity.goodsList.size > 0) {
                //拼接购物车ID
                val cartIds = { ->
                    var cartIds = StringBuilder()
                    for (item in entity.goodsList) {
                        // Collecting stops at the first item with an empty cartId. With ids "12",
                        // "15", "" and "20" the result is "12,15".
                        if (item.cartId.isEmpty()) break
                        cartIds.append(item.cartId)
                        cartIds.append(",")
                    }
                    if (cartIds.isNotEmpty()) {
                        // Removes the trailing comma; when the first cartId is empty, nothing was
                        // appended and the ids stay "".
                        cartIds = cartIds.deleteCharAt(cartIds.lastIndex)
                    }
                    cartIds
                }.let {
                    it.invoke().toString()
                }

                // Only the first item supplies goodsId, goodsNumber and itemId for the shop's
                // entry; the other items contribute only their cart ids.
                val singleEntity = entity.goodsList[0]
                // An empty itemId is sent as 0; any other value goes through toInt, which throws
                // NumberFormatException if the value is not numeric.
                SubmitOrderFormatEntity(
                    entity.shopId,
                    entity.orderDesc ?: "",
                    entity.selectCoupon?.couponId ?: 0,
                    singleEntity.goodsId,
                    singleEntity.goodsNumber,
                    if (TextUtils.isEmpty(singleEntity.itemId)) 0 else singleEntity.itemId.toInt(),
                    cartIds
                ).also {
                    formatList.add(it)
                }
            }
        }
        // Serialized with a new Gson instance and sent to submitOrder as the goods parameter.
        return Gson().toJson(formatList)
    }
}
