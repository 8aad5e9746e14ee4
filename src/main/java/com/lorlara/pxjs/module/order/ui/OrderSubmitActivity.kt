/*
 * Drives the order-confirmation screen: it loads an order preview for one product or for a set of
 * cart entries, shows it, lets the user pick shop and platform coupons, and submits the order
 * before handing it to payment. The extras written by buyNow or cartBuy decide which preview
 * request initData sends. The result arrives through orderLiveData, whose cached detail object is
 * then changed in place by coupon and address choices and redrawn by fillData. Submitting calls
 * submitOrder, whose result opens the pay-type popup. The chosen type goes either to payOrder or,
 * for union pay, to bank-card selection, and balance, Alipay, payResult and fast-pay confirmations
 * each end in paySuccess.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.raltazo.mvvm.ext.util.toJson
import com.lorlara.lib.base.CartChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SharedFlowBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.popup.OrderCouponPopupWindow
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.mine.ui.PaySuccessActivity
import com.lorlara.pxjs.module.mine.ui.SelectBankActivity
import com.lorlara.pxjs.module.order.adapter.OrderCartAdapter
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitDetailEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.entity.PayInfo
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.module.product.popup.BankPayWindow
import com.lorlara.pxjs.module.product.popup.BindBankWindow
import com.lorlara.pxjs.module.product.popup.OnBindCareSureCallback
import com.lorlara.pxjs.module.product.popup.OnPaySureCallback
import com.lorlara.pxjs.utils.PayResult
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.WXPayEntity
import com.lorlara.pxjs.utils.showString
import java.math.BigDecimal
import java.math.RoundingMode

class OrderSubmitActivity : ViewModelActivity<OrderViewModel>() {

    private val layoutResId: Int = R.layout.activity_order_detail

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * Request code passed to AddressManagerActivity.selectAddress; onActivityResult acts only when
     * this code comes back with RESULT_OK.
     */
    private val REQUEST_ADDRESS = 100

    /**
     * The first callback writes a shop's order note into the cartList element at the same index in
     * the cached preview. This works because fillData fills the adapter from cartList, so adapter
     * rows and cartList share indices.
     */
    private val orderAdapter: OrderCartAdapter = OrderCartAdapter { position ,desc->
        getViewModel().orderLiveData.value?.response?.data?.cartList?.get(position)?.orderDesc=desc
    }.also { adapter ->
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->

            if (view.id == R.id.viewSelectShopCoupon) {
                // Each row carries its own shop coupons. uiPosition records the row so the popup's
                // callback can write the chosen coupon back to cartList[position].
                val couponList = adapter.data[position].couponList
                if (couponList.isEmpty()) {
                    toast(getString(R.string.shop_coupon_empty))
                } else {
                    orderCouponPopupWindow.type = OrderCouponPopupWindow.TYPE_SHOP
                    orderCouponPopupWindow.uiPosition = position
                    // The popup receives a new list container, while the coupon objects in it stay
                    // the ones held by the row.
                    orderCouponPopupWindow.setData(couponList.toMutableList())
                    orderCouponPopupWindow.showPopupWindow()
                }

            }
        }
    }

    /**
     * The view model is scoped to this activity, so later reads of orderLiveData.value in click
     * handlers and callbacks see the preview this screen last received.
     */
    override fun setViewModel(): OrderViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            OrderViewModel::class.java)
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleOrder)
    }

    /**
     * Registers the long-lived observers. Each view-model request pushes its status and response
     * into one of these LiveData, and the activity reacts here.
     */
    override fun initViewModel() {
        getViewModel().apply {
            tradeConfigLiveData.observe(this@OrderSubmitActivity) {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.let { config ->
                        is_open_balance_pay = config.data.is_open_balance_pay
                    }
                }
            }
            orderLiveData.observe(this@OrderSubmitActivity) {
                handlerResponseStatus1(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    // Assumes a SUCCESS status always carries a response. Only a body code of 1
                    // counts as a usable preview; any other code leaves the screen undrawn.
                    if (it.response!!.code == 1) {
                        it.response?.data?.let { detail ->

                            if (detail.couponList.isNotEmpty()) {
                                // The first platform coupon is preselected and prices are
                                // recomputed before the first draw, so the initial total already
                                // has it deducted. With no platform coupons, useCouponTotalPrice
                                // stays as the server sent it.
                                detail.selectCoupon = detail.couponList[0]
                                calculatePrice(detail)
                            }
                            fillData(detail, true)
                        }
                    }
                } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                    // On a failed preview, the string "unfulfilledOrder" is emitted on
                    // SharedFlowBus for any listeners, and this screen closes.
                    SharedFlowBus.with(String::class.java).tryEmit("unfulfilledOrder")
                    finish()
                }
            }
            payResult().observe(this@OrderSubmitActivity) { payResult: PayResult ->
                if (payResult.paySuccess) {
                    // TYPE 1 is TYPE_CART_BUY, so only purchases made from the cart post
                    // CartChangeEvent before the success screen opens.
                    if (intent.getIntExtra(TYPE, 0) == 1) {
                        RxBus.post(CartChangeEvent())
                    }
                    paySuccess()
                } else {
                    toast(payResult.payDesc)
                }
            }

            fastConfirmLiveData.observe(this@OrderSubmitActivity) {
                handlerResponseStatus(it.status,it.statusTip)
                // paySuccess runs only when fastConfirm reports success.
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    paySuccess()
                }
            }

            payOrderLiveData.observe(this@OrderSubmitActivity) {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.data?.let { data ->
                        Log.d("-------->", "0")
                        Log.d("-------->", data.payType)
                        // Branches on the payType the server returns for the payOrder request.
                        when (data.payType) {
                            OrderPayEntity.TYPE_BALANCE -> {
                                paySuccess()
                            }
                            OrderPayEntity.TYPE_WECHAT -> {
                                // The payInfo's string form is parsed into WXPayEntity and handed
                                // to PayUtils.wxPay. This branch does not open the success screen
                                // itself; the payResult observer above handles outcomes reported
                                // through payResult().
                                val wxPayEntity = Gson().fromJson(data.payInfo.toString(),
                                    WXPayEntity::class.java)
                                PayUtils.wxPay(this@OrderSubmitActivity, wxPayEntity)
                                payTypePopupWindow.dismiss()
                            }
                            OrderPayEntity.TYPE_ALIPAY -> {
                                // Alipay reports through two callbacks. The success callback
                                // repeats the payResult success handling, and failure only shows
                                // the message.
                                PayUtils.aliPay(this@OrderSubmitActivity,
                                    data.payInfo.toJson(),
                                    {
                                        if (intent.getIntExtra(TYPE, 0) == 1) {
                                            RxBus.post(CartChangeEvent())
                                        }
                                        paySuccess()
                                    },
                                    { toast(it) })
                            }
                            OrderPayEntity.TYPE_UNIONPAY -> {
                                Log.d("-------->", "1")
                                payTypePopupWindow.dismiss()
                                // payInfo is serialized and parsed again as PayInfo to reach the
                                // nested fast-pay response. out_trade_no and paysn are captured by
                                // the callback below and sent with the SMS code to fastConfirm,
                                // whose result goes to the fastConfirmLiveData observer.
                                val payInfo =
                                    Gson().fromJson(data.payInfo.toJson(), PayInfo::class.java)
                                //快捷支付
                                val out_trade_no =
                                    payInfo.prepay_id.ysepay_trusteeship_fastPay_response.out_trade_no
                                val paysn =
                                    payInfo.prepay_id.ysepay_trusteeship_fastPay_response.paysn
                                val bankPayWindow = BankPayWindow(this@OrderSubmitActivity)
                                bankPayWindow.show()
                                bankPayWindow.setOnSureCallback(object : OnPaySureCallback {
                                    override fun onSureCallback(mobile_verify_code: String) {
                                        // Marks a request as started before fastConfirm runs; the
                                        // matching end state comes from the fastConfirmLiveData
                                        // observer.
                                        handlerResponseStatus(HttpResponseStatus.Status.START, "")
                                        getViewModel().fastConfirm(paysn,
                                            mobile_verify_code,
                                            out_trade_no)
                                    }
                                })
                            }
                            else -> {
                                Log.d("-------->", "3")

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Filled from trade config and passed to the pay popup in showPayPopup.
     */
    var is_open_balance_pay: Int = 0
    /**
     * Formatted discounted total set by fillData. It is the price sent to PaySuccessActivity and
     * SelectBankActivity.
     */
    var totalPrice = ""
    /**
     * Set by showPayPopup from the submitted order. It stays "0" until an order has been
     * submitted.
     */
    var orderSignNumber = "0"
    /**
     * Built lazily on first use, after the activity exists. The first callback handles the chosen
     * pay type. The second callback, whenever the popup invokes it, notifies the cart for cart
     * purchases, opens OrderListActivity with 1, closes this screen and returns true.
     */
    private val payTypePopupWindow: PayTypePopupWindow by lazy {
        PayTypePopupWindow(this, { type, submit ->
            when (type) {
                OrderPayEntity.TYPE_UNIONPAY -> {
                    payTypePopupWindow.dismiss()
                    // An observer is added only when the returned LiveData has none. If the same
                    // instance comes back on each union-pay choice, one observer serves them all.
                    getViewModel().userBank().run {
                        if (!hasObservers()) {
                            observe(this@OrderSubmitActivity, {
                                handlerResponseStatus(it.status, it.statusTip)
                                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                                    // Assumes a successful bank-card response has data. With no
                                    // cards, the user is sent to BankListActivity. Otherwise
                                    // SelectBankActivity receives the card list, orderSignNumber,
                                    // status 1 and totalPrice.
                                    if (it.response?.data!!.isEmpty()) {
                                        toast("请添加银行卡")
                                        val intents = Intent(this@OrderSubmitActivity,
                                            BankListActivity::class.java)
                                        this@OrderSubmitActivity.startActivity(intents)
                                    } else {
                                        val intents = Intent(this@OrderSubmitActivity,
                                            SelectBankActivity::class.java)
                                        intents.putExtra("list", it.response!!.data)
                                        intents.putExtra("orderSignNumber", orderSignNumber)
                                        intents.putExtra("status", 1)
                                        intents.putExtra("totalPrice", totalPrice)
                                        this@OrderSubmitActivity.startActivity(intents)
                                    }
                                }
                            })
                        }
                        Unit
                    }
                }
                else -> {
                    // Every other pay type goes straight to payOrder, identified only by the
                    // submitted orderSignNumber, with orderId 0 and an empty bank_id. The result
                    // lands in the payOrderLiveData observer.
                    getViewModel().payOrder(token = AccountManager.getToken(),
                        orderId = 0L,
                        orderSignNumber = submit.orderSignNumber,
                        payType = type,
                        bank_id = "")
                }
            }
        }, {
            if (intent.getIntExtra(TYPE, 0) == 1) {
                RxBus.post(CartChangeEvent())
            }
            OrderListActivity.open(this, 1)
            finish()
            return@PayTypePopupWindow true
        })
    }

    private val orderCouponPopupWindow: OrderCouponPopupWindow by lazy {
        // Changes the cached detail in place: a shop coupon goes on cartList[position], and a
        // platform coupon goes on the detail itself. fillData(false) only notifies the adapter,
        // because its rows are the same cartList objects and already show the change.
        OrderCouponPopupWindow(this) { type, position, coupon ->
            getViewModel().orderLiveData.value?.response?.data?.let { detail ->
                if (type == OrderCouponPopupWindow.TYPE_SHOP) {
                    detail.cartList[position].selectCoupon = coupon
                } else {
                    detail.selectCoupon = coupon
                }
                calculatePrice(detail)
                fillData(detail, false)
            }
        }
    }

    /**
     * Adds up every row's selected shop coupon and the platform coupon, subtracts the sum from
     * goodsTotalFee, and stores the result rounded HALF_UP to two decimals as a plain string. For
     * example, goodsTotalFee 100 with a shop coupon of 5 and a platform coupon of 10 gives
     * "85.00". Each couponed row also gets shopTotalFee minus its coupon as an unrounded Double,
     * so 60 minus 5 gives 55.0. A row with no coupon keeps whatever useCouponTotalPrice it already
     * had.
     */
    internal fun calculatePrice(detail: OrderSubmitDetailEntity) {
        var price = BigDecimal(0)

        detail.cartList.forEach { data ->
            if (data.selectCoupon != null) {
                price = price.add(BigDecimal(data.selectCoupon!!.money))
                val useCouponTotalPrice =
                    BigDecimal(data.shopTotalFee).subtract(BigDecimal(data.selectCoupon!!.money))
                data.useCouponTotalPrice = useCouponTotalPrice.toDouble()
            }
        }
        if (detail.selectCoupon != null) {
            price = price.add(BigDecimal(detail.selectCoupon!!.money))
        }

        val couponTotalPrice =
            BigDecimal(detail.goodsTotalFee).subtract(
                price).setScale(2, RoundingMode.HALF_UP).toPlainString()
        detail.useCouponTotalPrice = couponTotalPrice

    }

    override fun initData() {
        // Missing extras read as 0, so an intent without TYPE is handled as buy-now, with zero
        // ids.
        when (intent.getIntExtra(TYPE, 0)) {
            TYPE_BUY_NOW -> {
                val goodsId = intent.getIntExtra(GOODS_ID, 0)
                val specId = intent.getIntExtra(SPEC_ID, 0)
                val goodsNum = intent.getIntExtra(GOODS_NUM, 0)
                val share_id = intent.getIntExtra(SHARE_ID, 0)
                getViewModel().buyNow(token = AccountManager.getToken(),
                    goodsId = goodsId,
                    number = goodsNum,
                    specId = specId,
                    shareId = share_id)
            }
            TYPE_CART_BUY -> {
                val cartIds = intent.getStringExtra(CART_IDS) ?: ""
                getViewModel().cartBuy(token = AccountManager.getToken(),
                    cartIds = cartIds)
            }
        }
    }

    override fun initUI() {
        // Trade config is requested at startup so the balance-pay flag can arrive before the user
        // submits.
        getViewModel().tradeConfig()

        findViewById<RecyclerView>(R.id.rvOrder).apply {
            layoutManager = LinearLayoutManager(this@OrderSubmitActivity)
            adapter = orderAdapter
        }

        findViewById<View>(R.id.btnAddress).setOnClickListener {
            AddressManagerActivity.selectAddress(this@OrderSubmitActivity, REQUEST_ADDRESS)
        }

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // Submitting requires an address on the cached preview. The submitOrder LiveData gets
            // one observer, which opens the pay popup with the submitted order.
            val address = getViewModel().orderLiveData.value?.response?.data?.address
            if (address == null) {
                toast(getString(R.string.select_default_address))
                return@setOnClickListener
            }

            getViewModel().submitOrder(token = AccountManager.getToken(),
                shareId = intent.getIntExtra(SHARE_ID, intent.getIntExtra(SHARE_ID, 0))).run {
                if (!hasObservers()) {
                    observe(this@OrderSubmitActivity, {
                        handlerResponseStatus(it.status, it.statusTip)
                        if (it.status == HttpResponseStatus.Status.SUCCESS) {
                            it.response?.data?.let {
                                showPayPopup(it)
                            }
                        }
                    })
                }
            }

        }

        // Platform coupons come from the preview itself. uiPosition -1 marks that no row is
        // involved, and the popup's callback then takes its platform branch.
        findViewById<LinearLayout>(R.id.frame_coupon).setOnClickListener {
            getViewModel().orderLiveData.value?.response?.data?.let { detail ->
                if (detail.couponList.isEmpty()) {
                    toast(getString(R.string.platform_coupon_empty))
                } else {
                    orderCouponPopupWindow.type = OrderCouponPopupWindow.TYPE_PLATFORM
                    orderCouponPopupWindow.uiPosition = -1
                    orderCouponPopupWindow.setData(detail.couponList.toMutableList())
                    orderCouponPopupWindow.showPopupWindow()
                }

            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chosen address is written into the cached detail and drawn at once. The preview is
        // then requested again with addressId for the same purchase type. The new result replaces
        // the cached detail through the orderLiveData observer, so earlier coupon choices give way
        // to the new preselection.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADDRESS) {

            // Expects the address screen to return a "data" extra holding an OrderAddressEntity.
            // The cast fails if it is absent.
            val address = data?.getSerializableExtra("data") as OrderAddressEntity
            getViewModel().orderLiveData.value?.response?.data?.address = address

            fillAddress(address)

            val goodsId = intent.getIntExtra(GOODS_ID, 0)
            val specId = intent.getIntExtra(SPEC_ID, 0)
            val goodsNum = intent.getIntExtra(GOODS_NUM, 0)
            val share_id = intent.getIntExtra(SHARE_ID, 0)
            val type = intent.getIntExtra(TYPE, 0)
            when (type) {
                TYPE_BUY_NOW -> getViewModel().buyNow(token = AccountManager.getToken(),
                    goodsId = goodsId,
                    number = goodsNum,
                    specId = specId,
                    shareId = share_id,
                    addressId = address.id)
                TYPE_CART_BUY -> {
                    val cartIds = intent.getStringExtra(CART_IDS) ?: ""
                    getViewModel().cartBuy(token = AccountManager.getToken(),
                        cartIds = cartIds,
                        addressId = address.id)
                }
            }
        }
    }

    /**
     * Redraws the summary from detail. With init true, the adapter gets a fresh copy of cartList
     * through setNewData. With init false, the adapter only refreshes, because coupon changes were
     * made on the same row objects it already holds.
     */
    internal fun fillData(detail: OrderSubmitDetailEntity, init: Boolean) {
        fillAddress(detail.address)

        // This formatted value is what paySuccess and SelectBankActivity later send on.
        totalPrice = detail.useCouponTotalPrice.showString()

        findViewById<TextView>(R.id.tvCouponName).text =
            if (detail.selectCoupon == null) "" else detail.selectCoupon!!.name

        // Shows the platform coupon's money, for example "-￥10", or "-￥0" when no platform coupon
        // is selected.
        findViewById<TextView>(R.id.tvShopCouponName).text =
            "-￥${if (detail.selectCoupon == null) 0 else detail.selectCoupon!!.money}"

        findViewById<TextView>(R.id.tvTotalCount).text =
            "共${detail.goodsTotalNum}件，合计"
        findViewById<TextView>(R.id.tvTotalAmount).text =
            SpanUtil.setMoneySymbol(
                detail.useCouponTotalPrice.showString())


        if (init) {
            orderAdapter.setNewData(detail.cartList.toMutableList())
        } else {
            orderAdapter.notifyDataSetChanged()
        }

    }

    /**
     * With an address, fills in name, mobile and address text. With null, hides name and mobile
     * and turns the address line into a prompt to select one.
     */
    private fun fillAddress(address: OrderAddressEntity?) {
        if (address != null) {
            findViewById<TextView>(R.id.tvOrderAddressName).apply {
                visibility = View.VISIBLE
                text = address.consignee
            }

            findViewById<TextView>(R.id.tvOrderAddressMobile).apply {
                visibility = View.VISIBLE
                text = address.mobile
            }

            findViewById<TextView>(R.id.tvOrderAddress).apply {
                text = address.address
            }
        } else {
            findViewById<TextView>(R.id.tvOrderAddressName).apply {
                visibility = View.GONE
            }

            findViewById<TextView>(R.id.tvOrderAddressMobile).apply {
                visibility = View.GONE
            }

            findViewById<TextView>(R.id.tvOrderAddress).apply {
                text = getString(R.string.select_address)
            }
        }
    }

    /**
     * Opens the success screen with type 1 and the current totalPrice, then finishes, so pressing
     * back does not return to the paid order.
     */
    internal fun paySuccess() {
        Intent(this, PaySuccessActivity::class.java).apply {
            this.putExtra("type", 1)
            this.putExtra("price", totalPrice)
        }.run {
            startActivity(this)
            finish()
        }
    }

    /**
     * Stores the order's orderSignNumber for the union-pay route and passes the balance-pay flag
     * before the data, then shows the pay popup.
     */
    internal fun showPayPopup(orderSubmitEntity: OrderSubmitEntity) {
        orderSubmitEntity.apply {
            this@OrderSubmitActivity.orderSignNumber = this.orderSignNumber
            payTypePopupWindow.setOpenBalancePay(is_open_balance_pay)
            payTypePopupWindow.setData(this)
            payTypePopupWindow.showPopupWindow()
        }
    }

    /**
     * Requests a card binding and observes its LiveData once. A successful response, which must
     * carry data, opens BindBankWindow with the returned out_trade_no. That window's confirmation
     * passes its two values on to confirmBank.
     */
    fun bindingBank(
        buyer_name: String,
        buyer_card_number: String,
        buyer_mobile: String,
        pyerIDNo: String,
    ) {
        getViewModel().bindingBank(buyer_name,
            buyer_card_number,
            buyer_mobile,
            pyerIDNo).run {
            if (!hasObservers()) {
                observe(this@OrderSubmitActivity, {
                    handlerResponseStatus(it.status, it.statusTip)
                    if (it.status == HttpResponseStatus.Status.SUCCESS) {
                        val out_trade_no: String = it.response?.data!!.out_trade_no
                        val bindCardWindow = BindBankWindow(out_trade_no, this@OrderSubmitActivity)
                        bindCardWindow.show()
                        bindCardWindow.setOnSureCallback(object : OnBindCareSureCallback {
                            override fun onSureCallback(out_trade_no: String, mobile: String) {
                                confirmBank(out_trade_no, mobile)
                            }
                        })
                    }
                })
            }
        }

    }

    /**
     * Sends the binding confirmation. Only a successful result shows a toast; other statuses go
     * only through handlerResponseStatus.
     */
    fun confirmBank(
        out_trade_no: String,
        mobile_verify_code: String,
    ) {
        getViewModel().confirmBank(out_trade_no, mobile_verify_code).run {
            if (!hasObservers()) {
                observe(this@OrderSubmitActivity, {
                    handlerResponseStatus(it.status, it.statusTip)
                    if (it.status == HttpResponseStatus.Status.SUCCESS) {
                        toast("绑定成功")
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Intent extra keys shared by the launchers below and by initData and onActivityResult.
         */
        private const val TYPE = "type"
        private const val GOODS_ID = "goodsId"
        private const val SPEC_ID = "specId"
        private const val GOODS_NUM = "goodsNum"
        private const val SHARE_ID = "shareId"
        private const val CART_IDS = "cartIds"
        /**
         * Values of the TYPE extra. 0 matches the default used when TYPE is missing.
         */
        private const val TYPE_BUY_NOW = 0
        private const val TYPE_CART_BUY = 1

        /**
         * shareId defaults to 0, the same value initData reads when the extra is absent.
         */
        fun buyNow(context: Context, goodsId: Int, specId: Int, goodsNum: Int, shareId: Int = 0) {
            val intent = Intent(context, OrderSubmitActivity::class.java).apply {
                putExtra(TYPE, TYPE_BUY_NOW)
                putExtra(GOODS_ID, goodsId)
                putExtra(SPEC_ID, specId)
                putExtra(GOODS_NUM, goodsNum)
                putExtra(SHARE_ID, shareId)
            }
            context.startActivity(intent)
        }

        /**
         * cartIds is passed through as given; initData falls back to "" only when the extra is
         * missing.
         */
        fun cartBuy(context: Context, cartIds: String) {
            val intent = Intent(context, OrderSubmitActivity::class.java).apply {
                putExtra(TYPE, TYPE_CART_BUY)
                putExtra(CART_IDS, cartIds)
            }
            context.startActivity(intent)
        }
    }

}
