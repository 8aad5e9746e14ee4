/*
 * Shows one order's details. It loads the order through OrderViewModel using the order id and
 * group flag from the launch Intent, rebuilds the RecyclerView adapter's item list from each
 * detail response, and picks the visible bottom buttons from the order's status strings. Buttons
 * call view-model actions (cancel, delete, receive, pay) or open other screens. Each action's
 * observer toasts, posts an OrderListRefreshEvent on RxBus and calls initData, so the screen
 * redraws from a fresh orderDetail response. Observers store totalPrice, orderSignNumber and
 * is_open_balance_pay, which the pay popups and paySuccess read later.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.Gson
import com.raltazo.mvvm.ext.util.logd
import com.raltazo.mvvm.ext.util.toJson
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SharedFlowBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.mine.ui.PaySuccessActivity
import com.lorlara.pxjs.module.mine.ui.SelectBankActivity
import com.lorlara.pxjs.module.order.adapter.OrderDetailAdapter
import com.lorlara.pxjs.module.order.entity.OrderDetailPriceUIEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailStatusEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIEntity
import com.lorlara.pxjs.module.order.entity.OrderDetailUIShippingEntity
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.entity.PayInfo
import com.lorlara.pxjs.module.order.popup.OrderReceivePopupWindow
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.module.product.popup.BankPayWindow
import com.lorlara.pxjs.module.product.popup.OnPaySureCallback
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.ShareUtils
import com.lorlara.pxjs.utils.WXPayEntity

/**
 * Payment has two routes. WeChat and Alipay run through payOrderLiveData. The bank-card choice
 * from the pay popup goes instead to the user's bank list and then to another screen.
 */
class OrderDetailActivity : ViewModelActivity<OrderViewModel>() {

    /**
     * ViewModelProvider keeps the OrderViewModel scoped to this activity, so its LiveData outlive
     * configuration changes.
     */
    override fun setViewModel() =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(OrderViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleOrderDetail)

    override fun getLayoutResId(): Int = R.layout.activity_order_status_detail
    /**
     * Stays false until initViewModel reads the ORDER_GROUP extra. It is read again at click and
     * request time, so every request and child screen gets the current value.
     */
    var isGroup = false

    /**
     * The adapter passes a goods item on click. A nonzero refundStatus opens the refund detail
     * with requestCodeUndo, so onActivityResult can reload on return. Zero opens the after-sale
     * type chooser. requestCodeUndo and intent are only read when the click happens, not when the
     * adapter is built.
     */
    private val detailAdapter = OrderDetailAdapter {
        if (it.refundStatus != 0) {
            OrderRefundDetailActivity.open(
                this,
                0,
                intent.getLongExtra(ORDER_ID, 0L),
                it.goodsId,
                requestCodeUndo,
                isGroup
            )
        } else {
            // 可申请售后
            OrderChooseTypeActivity.start(
                this,
                intent.getLongExtra(ORDER_ID, 0L),
                it.goodsId,
                isGroup
            )
        }
    }

    companion object {
        /**
         * Key for the order id. Every request reads it back with a default of 0L.
         */
        private const val ORDER_ID = "orderId"
        /**
         * Only written when the order is a group order. A missing extra reads as false in
         * initViewModel.
         */
        private const val ORDER_GROUP = "ORDER_GROUP"
        /**
         * Skipping the extra for false still yields false on read, because getBooleanExtra
         * defaults to false. Both cases therefore open the screen the same way.
         */
        fun open(context: Context, orderId: Long, isGroup: Boolean = false) {
            context.startActivity(Intent(context, OrderDetailActivity::class.java)
                    .putExtra(ORDER_ID, orderId)
                    .apply {
                        if (isGroup) {
                            putExtra(ORDER_GROUP, isGroup)
                        }
                    }
            )
        }
    }

    override fun initUI() {
        // The result arrives in tradeConfigLiveData, which sets is_open_balance_pay. Until then
        // showPayPopup passes its initial 0.
        viewModel.tradeConfig() //获取余额开关状态
        findViewById<RecyclerView>(R.id.rvOrderDetail).apply {
            layoutManager = LinearLayoutManager(this@OrderDetailActivity)
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            adapter = detailAdapter
        }
        // The outcome is handled by the orderCancelLiveData observer, which reloads the detail on
        // success.
        findViewById<TextView>(R.id.tvOrderListCancel).setOnClickListener {
            //订单取消
            viewModel.cancelOrder(AccountManager.getToken(), intent.getLongExtra(ORDER_ID, 0L), 0, isGroup)

        }
        findViewById<TextView>(R.id.tvOrderListShipping).setOnClickListener {
            //订单物流
            OrderShippingActivity.start(this, intent.getLongExtra(ORDER_ID, 0L), isGroup)
        }
        // Confirming receipt goes through receivePopupWindow. Its callback calls receiveOrder, and
        // receiveOrderLiveData handles the result.
        findViewById<TextView>(R.id.tvOrderListConfirm).setOnClickListener {
            //订单确认
            receivePopupWindow.setData(0, intent.getLongExtra(ORDER_ID, 0L))
            receivePopupWindow.showPopupWindow()
        }
        // Builds the pay request from the last loaded detail. If no detail has loaded yet, or it
        // has no data, the tap does nothing.
        findViewById<android.widget.TextView>(R.id.tvOrderListPay).setOnClickListener {
            //订单支付
            val orderSubmit = viewModel.orderDetailLiveData.value
                ?.response?.data?.let {
                    OrderSubmitEntity(it.totalAmount.toDouble(), it.orderSignNumber)
                        .apply {
                            orderId = it.id
                        }
                }
            orderSubmit?.let {
                showPayPopup(it)
            }
        }
        // Passes the order id and its goods list to the review screen. Before a detail has loaded
        // the tap does nothing.
        findViewById<TextView>(R.id.tvOrderListEvaluate).setOnClickListener {
            //订单评价
            viewModel.orderDetailLiveData.value?.response?.data?.let {
                OrderEvaluatePublishActivity.open(this, it.id, it.orderGoods, isGroup)
            }
        }
        // On success the deleteOrderLiveData observer toasts, refreshes the lists and closes this
        // screen.
        findViewById<TextView>(R.id.tvOrderListDelete).setOnClickListener {
            //删除订单
            viewModel.deleteOrder(intent.getLongExtra(ORDER_ID, 0L), isGroup = isGroup)
        }
        // Copies the first goods item's name, price, image, id and the order's share_url into
        // sharePopupWindow. The popup's own callback reads those fields back when the user picks a
        // share target.
        findViewById<TextView>(R.id.text_share).setOnClickListener {
            //分享 当前商品(只有一个商品)
            viewModel.orderDetailLiveData.value?.response?.data?.let { data ->
                data.orderGoods?.get(0)?.let {
                    sharePopupWindow.apply {
                        setQRcode(8)
                        productName = it.goodsName
                        productPrice = it.goodsPrice
                        productImage = mutableListOf(it.image)
                        goodsId = it.goodsId
                        shareUrl = data.share_url
                    }.showPopupWindow()
                }
            }
        }
    }

    override fun initViewModel() {
        // Read before any observer is registered, so responses handled below see the group flag
        // from the Intent.
        isGroup = intent.getBooleanExtra(ORDER_GROUP, false)
        // Each tick refreshes the item second from the end. In a group order with progress status
        // 10, the progress row is added just before the order-info row, which is always last.
        // Example: with 7 items, position 5 is redrawn. The shipping row is inserted at position 1
        // and does not change the last two positions.
        viewModel.countDownLiveData.observe(this, Observer {
            detailAdapter.notifyItemChanged(detailAdapter.itemCount - 2)
        })
        // A successful result runs the same success path as the other payment routes. A failed one
        // only shows payDesc.
        viewModel.payResult().observe(this, Observer {
            if (it.paySuccess) {
                paySuccess()
            } else {
                toast(it.payDesc)
            }
        })
        // On success shows the server msg or a fallback string, tells order lists to refresh the
        // ALL tab, and reloads this detail.
        viewModel.orderCancelLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.apply {
                        toast(msg ?: getString(R.string.order_cancel_success))
                        RxBus.post(OrderListRefreshEvent(listOf(Type.ALL)))
                        initData()
                    }
                }
                else -> {}
            }
        })
        // The shipping request is only sent after the detail list is rebuilt. Index 0 is then the
        // status row, so position 1 places shipping between status and address.
        viewModel.queryShippingLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.apply {
                        // Only the first shipping record's text and time are shown. An empty list
                        // still adds a row with empty strings, so the row appears either way.
                        if (this.data.size > 0) {
                            detailAdapter.addData(
                                1,
                                OrderDetailUIShippingEntity(
                                    this.data[0].context,
                                    this.data[0].finalTime,
                                    "",
                                    ""
                                )
                            )
                        } else {
                            //没有物流数据 使用占位符填充
                            detailAdapter.addData(
                                1,
                                OrderDetailUIShippingEntity(
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            )
                        }
                    }
                }
                else -> {}
            }
        })
        // Reloads the detail whenever a list refresh event includes the COMPLETE tab. Other events
        // are ignored.
        viewModel.orderListStatusSubscribe().observe(this, Observer {
            if (it.refreshType.contains(Type.COMPLETE)) {
                viewModel.orderDetail(
                    AccountManager.getToken(),
                    intent.getLongExtra(ORDER_ID, 0L),
                    isGroup
                )
            }
        })
        viewModel.tradeConfigLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.apply {
                        // Stored for showPayPopup, which hands it to the pay popup each time it
                        // opens.
                        is_open_balance_pay = data.is_open_balance_pay //余额支付开关
                    }
                }
                else -> {}
            }
        })

        // On success refreshes the ALL, SEND, RECEIVE and COMPLETE tabs, then reloads this detail
        // so the status and buttons change.
        viewModel.receiveOrderLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.apply {
                        toast(msg ?: getString(R.string.order_receive_success))
                        RxBus.post(
                            OrderListRefreshEvent(
                                listOf(
                                    Type.ALL,
                                    Type.SEND,
                                    Type.RECEIVE,
                                    Type.COMPLETE
                                )
                            )
                        )
                        initData()
                    }
                }
                else -> {}
            }
        })
        // Listens for Int events on the shared bus. Only the value 5 triggers paySuccess. Null and
        // every other value are ignored.
        SharedFlowBus.on(Int::class.java).observe(this, Observer {
            if (it != null) {
                if (it == 5) {
                    paySuccess()
                }
            }

        })
        // Shows the status; only on success does it open the order list and close this screen.
        viewModel.fastConfirmLiveData.observe(this, Observer {
            // handlerResponseStatus runs for every status. The navigation below only runs on
            // SUCCESS.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                OrderListActivity.open(this, 2)
                finish()
            }
        })
        // Handles payOrder results. When no payment is needed it goes straight to paySuccess.
        // Otherwise it branches on payType, and an unmatched type does nothing.
        viewModel.payOrderLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.data?.let { item ->
                        if (!item.isNeedPay) paySuccess() else when (item.payType) {
                            OrderPayEntity.TYPE_WECHAT -> {
                                // payInfo is turned into a string and parsed by Gson into
                                // WXPayEntity. item.uiPosition is passed along unchanged.
                                PayUtils.wxPay(
                                    this,
                                    Gson().fromJson(
                                        item.payInfo.toString(),
                                        WXPayEntity::class.java
                                    ), item.uiPosition
                                )
                            }
                            // Closes the pay popup, then reads out_trade_no and paysn from
                            // payInfo. payInfo is first serialized with toJson, then parsed into
                            // PayInfo.
                            OrderPayEntity.TYPE_UNIONPAY -> {
                                Log.d(TAG, "initViewModel: 1")
                                payTypePopupWindow.dismiss()
                                //弹出填写验证码
                                val payInfo = Gson().fromJson(
                                    item.payInfo.toJson(),
                                    PayInfo::class.java
                                )
                                val out_trade_no =
                                    payInfo.prepay_id.ysepay_trusteeship_fastPay_response.out_trade_no
                                val paysn = payInfo.prepay_id.ysepay_trusteeship_fastPay_response.paysn
                                // The code the user enters in BankPayWindow is sent with paysn and
                                // out_trade_no to fastConfirm. fastConfirmLiveData then opens the
                                // order list and closes this screen.
                                val bankPayWindow = BankPayWindow(this)
                                bankPayWindow.show()
                                bankPayWindow.setOnSureCallback(object : OnPaySureCallback {
                                    override fun onSureCallback(mobile_verify_code: String) {
                                        viewModel.fastConfirm(paysn, mobile_verify_code, out_trade_no)
                                    }
                                })
                            }
                            OrderPayEntity.TYPE_ALIPAY -> {
                                Log.d(TAG, "initViewModel: 3")
                                // The first callback runs the shared success path. The second
                                // shows the failure message it receives.
                                PayUtils.aliPay(
                                    this,
                                    item.payInfo.toJson(),
                                    { paySuccess() },
                                    { toast(it) }
                                )
                            }
                            else -> {}
                        }
                    }

                }
                else -> {}
            }
        })
        // Closes the screen after deleting, because there is no order left to show.
        viewModel.deleteOrderLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    toast(it.response?.msg ?: getString(R.string.delete_success))
                    RxBus.post(OrderListRefreshEvent(listOf(Type.ALL)))
                    finish()
                }
                else -> {}
            }
        })


        // Renders the whole detail on each successful response. Items are added in this order:
        // status, address, shops (when it is a BaseNode), goods, price, progress (group only),
        // order info. Shipping may be inserted at position 1 afterwards.
        viewModel.orderDetailLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.data?.let { entity ->
                        entity.status = entity.progress?.status ?: 0
                        // Kept for paySuccess and for SelectBankActivity on the bank-card path. It
                        // stays an empty string until a detail loads.
                        totalPrice = entity.orderAmount
                        val tvOrderDetailPrice = findViewById<TextView>(R.id.tvOrderDetailPrice)
                        tvOrderDetailPrice.text =
                            SpanUtil.setPrefixMoneyStr("合计:", entity.orderAmount)

                        // Clearing first makes every reload replace the list instead of appending
                        // a second copy of each row.
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()

                        // Must run before the goods are added, because each goods item copies
                        // showRefundButton from the returned entity. It also sets button
                        // visibility as a side effect.
                        val orderDetailStatusEntity =
                            if (!isGroup) createStatusEntityAndButton(
                                entity.orderStatus,
                                entity.shippingStatus,
                                entity.payStatus
                            )
                            else createStatusEntityAndButtonGroup(
                                entity.orderStatus,
                                entity.shippingStatus,
                                entity.payStatus,
                                entity.status ?: 0
                            )// 订单状态指示
                        detailAdapter.addData(orderDetailStatusEntity)
                        entity.toJson().logd("------------>") // 地址
                        detailAdapter.addData(
                            OrderDetailUIAddressEntity(
                                entity.consignee,
                                mobile = entity.mobile,
                                address = entity.fullAddress
                            )
                        ) // 商家
                        (entity.shops as? BaseNode)?.let {
                            detailAdapter.addData(it)
                        } // 商品
                        // The adapter receives each item with the refund-button flag and group
                        // flag already set.
                        entity.orderGoods.forEach {
                            it.showRefundButton = orderDetailStatusEntity.showRefundButton
                            it.isGroup = isGroup
                        }

                        detailAdapter.addData(entity.orderGoods)

                        // 金额计算
                        detailAdapter.addData(
                            OrderDetailPriceUIEntity(
                                entity.shippingPrice,
                                entity.couponPrice,
                                entity.orderAmount,
                                entity.knockPrice
                            )
                        )
                        if (isGroup) {
                            // The progress row and countdown only appear when progress status is
                            // 10. The countdown's ticks drive the countDownLiveData observer
                            // above.
                            if (entity.progress?.status == 10) {
                                entity.progress?.let {
                                    detailAdapter.addData(it)
                                }
                                viewModel.startCountDown()
                            }
                        } // 订单信息
                        detailAdapter.addData(OrderDetailUIEntity(entity.orderInfo.toMutableList()))

                        // 物流信息
                        if ((entity.orderStatus.toIntOrNull() ?: Int.MAX_VALUE) < 2 && entity.shippingStatus.toIntOrNull() == 1 && entity.payStatus.toIntOrNull() != 3) {
                            viewModel.orderShippingDetail(
                                AccountManager.getToken(),
                                intent.getLongExtra(ORDER_ID, 0L),
                                isGroup,
                            )
                        }
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * The single reload entry point. Cancel, receive and pay success call it, and so do the
     * COMPLETE list event and a returning refund screen.
     */
    override fun initData() {
        viewModel.orderDetail(
            AccountManager.getToken(),
            intent.getLongExtra(ORDER_ID, 0L),
            isGroup
        )
    }

    /**
     * Holds the last loaded orderAmount as received. It is shown on the success screen and passed
     * to bank selection.
     */
    var totalPrice: String = ""

    /**
     * 申请售后成功后的刷新
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for RESULT_OK coming back from the request started with requestCodeUndo.
        // Any other result is ignored.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCodeUndo != requestCode) return // 返回主动刷新
        initData()
    }

    /**
     * Passed to OrderRefundDetailActivity.open from the adapter click, and matched again in
     * onActivityResult.
     */
    private val requestCodeUndo = 1092
    /**
     * Built on first use. For non-bank types the callback calls payOrder with the popup's
     * orderSignNumber, and the result lands in payOrderLiveData. For the bank type it closes the
     * popup and loads the user's bank cards instead.
     */
    private val payTypePopupWindow: PayTypePopupWindow by lazy {
        PayTypePopupWindow(this@OrderDetailActivity, { type, orderSubmit ->
            if (type != OrderPayEntity.TYPE_UNIONPAY) {
                viewModel.payOrder(
                    AccountManager.getToken(),
                    0,
                    orderSubmit.orderSignNumber,
                    type,
                    "", isGroup = isGroup
                )
            } else {
                payTypePopupWindow.dismiss()
                //如果已经添加银行卡就去选择银行卡 没有则去添加银行卡
                val data = viewModel.userBank()
                // The observer is attached only while the returned LiveData has none. Repeated
                // bank-card taps on the same LiveData therefore do not stack observers that would
                // open the next screen more than once.
                if (!data.hasObservers()) {
                    data.observe(this, Observer {
                        handlerResponseStatus(it.status, it.statusTip)
                        if (it.status == HttpResponseStatus.Status.SUCCESS) {
                            // With no cards the user is sent to BankListActivity. Otherwise
                            // SelectBankActivity gets the card list, plus orderSignNumber and
                            // totalPrice that were stored earlier by showPayPopup and the detail
                            // observer.
                            if (it.response?.data!!.isEmpty()) {
                                toast("请添加银行卡")
                                //弹出添加银行卡提示
                                val intent = Intent(this, BankListActivity::class.java)
                                startActivity(intent)
                            } else {  //弹出选择银行卡窗口
                                val intent = Intent(this, SelectBankActivity::class.java)
                                intent.putExtra("list", it.response!!.data)
                                intent.putExtra("orderSignNumber", this.orderSignNumber)
                                intent.putExtra("totalPrice", this.totalPrice)
                                startActivity(intent)
                            }
                        }
                    }
                    )
                }
            }

        }
        ) {
            false
        }
    }

    /**
     * The popup hands back the position and order id given to setData, which are forwarded to
     * receiveOrder with the group flag.
     */
    private val receivePopupWindow: OrderReceivePopupWindow by lazy {
        OrderReceivePopupWindow(this) { position, orderId ->
            viewModel.receiveOrder(AccountManager.getToken(), position, orderId, isGroup)
        }
    }

    /**
     * The chosen target is an Int. 1 shares the link through ShareUtils. 2 opens
     * ProductShareActivity with the images, or toasts when there are none. Any other value shares
     * the link with the extra true argument. All values are read from fields set by the text_share
     * click.
     */
    private val sharePopupWindow: ProductSharePopupWindow by lazy {
        ProductSharePopupWindow(this) {
            when (it) {
                1 -> {
                    ShareUtils.shareUrl2Friends(
                        context = this,
                        text = ConfigManager.getProductShareContent() ?: "",
                        title = sharePopupWindow.productName,
                        imageUrl = sharePopupWindow.productImage[0],
                        url = sharePopupWindow.shareUrl
                    )
                }

                2 -> {
                    if (sharePopupWindow.productImage.isNotEmpty()) {
                        ProductShareActivity.open(
                            activity = this,
                            goodsId = sharePopupWindow.goodsId,
                            images = sharePopupWindow.productImage.toTypedArray(),
                            productName = sharePopupWindow.productName,
                            productPrice = sharePopupWindow.productPrice
                        )
                    } else toast(getString(R.string.empty_gallery))
                }

                else -> {
                    ShareUtils.shareUrl2Friends(
                        context = this,
                        text = ConfigManager.getProductShareContent() ?: "",
                        title = sharePopupWindow.productName,
                        imageUrl = sharePopupWindow.productImage[0],
                        url = sharePopupWindow.shareUrl,
                        true
                    )
                }
            }
        }
    }
    /**
     * Written only by the tradeConfig observer. showPayPopup reads it each time the pay popup
     * opens.
     */
    var is_open_balance_pay: Int = 0 //0未开启 1开启

    private fun showPayPopup(orderSubmit: OrderSubmitEntity) {
        // Saved here so the bank-card branch can later pass the same sign number to
        // SelectBankActivity.
        this.orderSignNumber = orderSubmit.orderSignNumber
        payTypePopupWindow.apply {
            setData(orderSubmit)
            setOpenBalancePay(is_open_balance_pay)
        }.showPopupWindow()
    }

    /**
     * Keeps "0" until the pay button has opened the popup at least once.
     */
    var orderSignNumber: String = "0"

    /**
     * Shared end of every payment route: payResult success, the bus value 5, payOrder with
     * isNeedPay false, and Alipay success. It shows the success screen with totalPrice, closes the
     * pay popup, refreshes the ALL, PAY and SEND tabs, and reloads this detail.
     */
    private fun paySuccess() {
        startActivity(Intent(this, PaySuccessActivity::class.java).apply {
            putExtra("type", 0)
            putExtra("price", totalPrice)
        })
        payTypePopupWindow.dismiss()
        RxBus.post(OrderListRefreshEvent(listOf(Type.ALL, Type.PAY, Type.SEND)))
        initData()
    }

    /**
     * Status fields arrive as strings. A non-numeric value matches no known state. The order of the
     * checks matters: cancelled comes first, and closed (4) shows the same text as completed.
     * Every action button is hidden first, then only the ones for the matched state are shown. For
     * example, orderStatus 0, payStatus 0 shows pay and cancel.
     */
    private fun createStatusEntityAndButton(
        orderStatusStr: String,
        shippingStatusStr: String,
        payStatusStr: String
    ): OrderDetailStatusEntity {
        // Unlike the equality checks, Int.MAX_VALUE still passes payStatus != 3. Example:
        // orderStatus "1", shippingStatus "1", payStatus "x" is treated as awaiting receipt.
        val orderStatus = orderStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val payStatus = payStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val shippingStatus = shippingStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val isCanceled = orderStatus == 3
        // Conditions can overlap, so branch order decides the result. Example: orderStatus 1,
        // payStatus 0, shippingStatus 1 makes both isNonPayment and isNonReceive true, and the pay
        // branch wins.
        val isNonPayment = orderStatus < 2 && payStatus == 0
        val isNonDelivery = payStatus == 1 && shippingStatus == 0 && orderStatus < 2
        val isNonReceive = orderStatus < 2 && shippingStatus == 1 && payStatus != 3
        val isCompleted = orderStatus == 2
        val isClosed = orderStatus == 4

        findViewById<TextView>(R.id.tvOrderListCancel).visibility = View.GONE
        findViewById<TextView>(R.id.tvOrderListShipping).visibility = View.GONE
        findViewById<TextView>(R.id.tvOrderListPay).visibility = View.GONE
        findViewById<TextView>(R.id.tvOrderListConfirm).visibility = View.GONE
        findViewById<TextView>(R.id.tvOrderListEvaluate).visibility = View.GONE
        findViewById<TextView>(R.id.tvOrderListDelete).visibility = View.GONE

        // 订单状态指示
        return if (isCanceled) {
            // The viewButton container is only changed here (shown) and in the awaiting-delivery
            // branch (hidden). In every other state it keeps the visibility left by the previous
            // render.
            findViewById<android.widget.LinearLayout>(R.id.viewButton).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOrderListDelete).visibility = View.VISIBLE
            OrderDetailStatusEntity(0, getString(R.string.order_status_cancel))
        } else if (isNonPayment) {
            findViewById<android.widget.TextView>(R.id.tvOrderListPay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOrderListCancel).visibility = View.VISIBLE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_wait_pay,
                getString(R.string.order_non_payment)
            )
        } else if (isNonDelivery) {
            // No action button is shown in this state, and the whole button container is hidden.
            findViewById<android.widget.LinearLayout>(R.id.viewButton).visibility = View.GONE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_payed,
                getString(R.string.non_delivery),
                true
            )
        } else if (isNonReceive) {
            findViewById<android.widget.TextView>(R.id.tvOrderListConfirm).visibility = View.VISIBLE
            findViewById<android.widget.TextView>(R.id.tvOrderListShipping).visibility =
                View.VISIBLE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_waite_receive,
                getString(R.string.non_receive),
                true
            )
        } else if (isCompleted) {
            findViewById<android.widget.TextView>(R.id.tvOrderListEvaluate).visibility =
                View.VISIBLE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_complete,
                getString(R.string.order_complete),
                true
            )
        } else if (isClosed) {
            // Shows the same icon and text as the completed branch, but leaves the review button
            // hidden.
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_complete,
                getString(R.string.order_complete),
                true
            )
        } else {
            // Reached by unmatched numbers and by non-numeric input, for example orderStatus "5",
            // or orderStatus "1" with payStatus "2" and shippingStatus "0".
            OrderDetailStatusEntity(0, getString(R.string.order_status_unknown))
        }


    }

    /**
     * Group variant of createStatusEntityAndButton. status is the order's progress status, 0 when
     * absent. The order of checks differs: 30 comes first, then unpaid, then 10, then cancelled.
     * Example: status 10 with orderStatus 1 and payStatus 0 shows pay and cancel, not share. The
     * share button is hidden here too and only shown for 10.
     */
    private fun createStatusEntityAndButtonGroup(
        orderStatusStr: String,
        shippingStatusStr: String,
        payStatusStr: String,
        status: Int
    ): OrderDetailStatusEntity {
        val orderStatus = orderStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val payStatus = payStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val shippingStatus = shippingStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val isCanceled = orderStatus == 3 //订单取消状态
        val isNonPayment = orderStatus < 2 && payStatus == 0
        val isNonDelivery = payStatus == 1 && shippingStatus == 0 && orderStatus < 2
        val isNonReceive = orderStatus < 2 && shippingStatus == 1 && payStatus != 3
        val isCompleted = orderStatus == 2
        val isClosed = orderStatus == 4
        findViewById<TextView>(R.id.tvOrderListPay).visibility = View.GONE //去支付
        findViewById<TextView>(R.id.tvOrderListCancel).visibility = View.GONE //取消订单
        findViewById<TextView>(R.id.tvOrderListConfirm).visibility = View.GONE//确认收货
        findViewById<TextView>(R.id.tvOrderListShipping).visibility = View.GONE//物流信息
        findViewById<TextView>(R.id.tvOrderListEvaluate).visibility = View.GONE//评价
        findViewById<TextView>(R.id.tvOrderListDelete).visibility = View.GONE//删除订单
        findViewById<TextView>(R.id.text_share).visibility = View.GONE//邀请


        // 拼单
        return if (status == 30) {
            findViewById<TextView>(R.id.tvOrderListDelete).visibility = View.VISIBLE
            OrderDetailStatusEntity(
                0,
                getString(R.string.group_fail_desc)
            )
        } else if (isNonPayment) {
            findViewById<android.widget.TextView>(R.id.tvOrderListPay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOrderListCancel).visibility = View.VISIBLE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_wait_pay,
                getString(R.string.order_non_payment)
            )
        } else if (status == 10) {
            findViewById<TextView>(R.id.text_share).visibility = View.VISIBLE
            OrderDetailStatusEntity(
                0,
                getString(R.string.group_ing),
                true
            )
        } else if (isCanceled) {
            findViewById<android.widget.LinearLayout>(R.id.viewButton).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOrderListDelete).visibility = View.VISIBLE
            OrderDetailStatusEntity(0, getString(R.string.order_status_cancel))
        } else if (isNonDelivery) {
            findViewById<android.widget.LinearLayout>(R.id.viewButton).visibility = View.GONE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_payed,
                getString(R.string.non_delivery),
                true
            )
        } else if (isNonReceive) {
            findViewById<android.widget.TextView>(R.id.tvOrderListConfirm).visibility = View.VISIBLE
            findViewById<android.widget.TextView>(R.id.tvOrderListShipping).visibility =
                View.VISIBLE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_waite_receive,
                getString(R.string.non_receive),
                true
            )
        } else if (isCompleted) {
            findViewById<android.widget.TextView>(R.id.tvOrderListEvaluate).visibility =
                View.VISIBLE
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_complete,
                getString(R.string.order_complete),
                true
            )
        } else if (isClosed) {
            OrderDetailStatusEntity(
                R.drawable.ic_order_status_complete,
                getString(R.string.order_complete),
                true
            )
        } else {
            // Reached when no group status and no order-state test matches, including fully
            // non-numeric status strings.
            OrderDetailStatusEntity(0, getString(R.string.order_status_unknown))
        }
    }
}
