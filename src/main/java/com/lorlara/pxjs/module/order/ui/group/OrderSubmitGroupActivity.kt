/*
 * Loads, shows and submits a group-buy order for one goods item. The extras from groupBuyNow go to
 * the view model's groupBuyNow request, and its LiveData result fills the address, totals, goods
 * row and group header list. Choosing a shop coupon or an address changes the cached order in
 * place and redraws it. Submitting needs an address and opens a pay-type popup, whose choice calls
 * groupPayOrder; the pay result either opens the group order list and closes this screen or shows
 * a toast. groupType is read from the intent in initViewModel, so initUI and initData see 0 if
 * they run before it.
 */
package com.lorlara.pxjs.module.order.ui.group

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.popup.OrderCouponPopupWindow
import com.lorlara.pxjs.module.order.adapter.GroupHeaderAdapter
import com.lorlara.pxjs.module.order.adapter.OrderGroupAdapter
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitGroupEntity
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.module.order.vm.OrderViewModel

import java.math.BigDecimal

class OrderSubmitGroupActivity : ViewModelActivity<OrderViewModel>() {

    companion object {
        private const val GOODS_ID = "goodsId"
        private const val SPEC_ID = "specId"
        private const val GOODS_NUM = "goodsNum"
        private const val GROUP_ID = "groupId"
        private const val GROUP_TYPE = "groupType"
        private const val SHARE_ID = "shareId"
        private const val CART_IDS = "cartIds"

        /**
         * Puts the purchase parameters on the intent as int extras. The defaults, group_id 0 and
         * groupType 1, match the fallbacks the activity uses when it reads them back.
         */
        fun groupBuyNow(
            context: Context, goodsId: Int, specId: Int, goodsNum: Int, group_id: Int = 0,
            groupType: Int = 1, shareId: Int = 0
        ) {
            val intent = Intent(context, OrderSubmitGroupActivity::class.java)
                .putExtra(GOODS_ID, goodsId)
                .putExtra(SPEC_ID, specId)
                .putExtra(GOODS_NUM, goodsNum)
                .putExtra(SHARE_ID, shareId)
                .putExtra(GROUP_ID, group_id)
                .putExtra(GROUP_TYPE, groupType)
            context.startActivity(intent)
        }
    }

    /**
     * A value of 1 shows the group frame in initUI. It is sent with both the order preview request
     * and the submit request.
     */
    private var groupType: Int = 0
    private var group_id: Int = 0
    /**
     * Copied from the trade config response and passed to the pay popup. It stays 0 if that
     * response has not arrived when the popup opens.
     */
    var is_open_balance_pay: Int = 0


    override fun getLayoutResId(): Int = R.layout.activity_order_detail
    /**
     * Holds the last note typed in the goods row and is sent unchanged on submit.
     */
    private var user_note: String = ""
    private val orderAdapter =
        OrderGroupAdapter({ position, note ->
            viewModel.orderGroupLiveData.value?.response?.data?.let {
                // The note is kept only while order data is loaded and the note is non-null, so a
                // null callback keeps the earlier text.
                if (null != note) {
                    user_note = note
                }
            }
        }).apply {
            // A tap on the shop coupon cell opens the coupon popup with that row's position. An
            // empty coupon list only shows a toast.
            this.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.viewSelectShopCoupon) {
                    viewModel.orderGroupLiveData.value?.response?.data?.let { order ->
                        val coupon = order.couponList
                        if (coupon.isEmpty()) {
                            toast(getString(R.string.shop_coupon_empty))
                            return@let
                        }
                        // The popup is lazy, so the first tap creates it. Later taps reuse it with
                        // new data.
                        orderCouponPopupWindow.apply {
                            type = OrderCouponPopupWindow.TYPE_SHOP
                            uiPosition = position
                            setData(coupon)
                        }.showPopupWindow()
                    }
                }
            }
        }

    private val headerAdapter = GroupHeaderAdapter()

    override fun setViewModel(): OrderViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(OrderViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleOrder)

    override fun initViewModel() {
        // Fetched once from initUI so the balance-pay flag is known before the pay popup needs it.
        viewModel.tradeConfigLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.let {
                    is_open_balance_pay = it.data.is_open_balance_pay
                }
            }
        })

        groupType = intent.getIntExtra(GROUP_TYPE, 1)
        // Each successful preview reloads both lists through fillData with isInit true.
        viewModel.orderGroupLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.let {
                    it.data?.let { data ->
                        fillData(data, true)
                    }
                }
            }
        })

        viewModel.payOrderLiveData.observe(this, Observer { r ->
            handlerResponseStatus(r.status, r.statusTip)
            if (r.status == HttpResponseStatus.Status.SUCCESS) r.response?.data?.let { handOnGroupPay(this, it) }
        })
        // On success the screen moves to the order list. On failure the popup stays open and
        // payDesc is shown as a toast.
        viewModel.payResult().observe(this, Observer { result ->
            if (result.paySuccess) {
                paySuccess()
            } else {
                toast(result.payDesc)
            }
        })
    }

    override fun initUI() {
        // The group frame is only made visible here, never hidden, so other types keep the
        // layout's default visibility.
        if (groupType == 1) {
            findViewById<LinearLayout>(R.id.frame_group).isVisible = true
        }
        viewModel.tradeConfig()

        // The order-level coupon row is hidden because shop coupons are picked per goods row
        // through the adapter.
        findViewById<LinearLayout>(R.id.frame_coupon).isVisible = false
        val rvOrder = findViewById<RecyclerView>(R.id.rvOrder)
        rvOrder.layoutManager = LinearLayoutManager(this)
        rvOrder.adapter = orderAdapter

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = headerAdapter

        findViewById<View>(R.id.btnAddress).setOnClickListener {
            AddressManagerActivity.selectAddress(this@OrderSubmitGroupActivity, REQUEST_ADDRESS)
        }

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // The address is read from the cached order, which onActivityResult updates, so a
            // newly picked address passes this check.
            val address = viewModel.orderGroupLiveData.value?.response?.data?.address
            if (null == address) {
                toast(getString(R.string.select_default_address))
                return@setOnClickListener
            }
            viewModel.submitGroupOrder(
                AccountManager.getToken(), groupType,
                group_id, user_note
            ).apply {
                // An observer is added only if the returned LiveData has none. If the same
                // instance comes back on a later tap, the pay popup does not open once per
                // observer.
                if (!hasObservers()) {
                    observe(this@OrderSubmitGroupActivity, Observer { response ->
                        handlerResponseStatus(response.status, response.statusTip)
                        if (response.status == HttpResponseStatus.Status.SUCCESS) {
                            response.response?.let {
                                it.data?.let { data ->
                                    showPayPopup(data)
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun initData() {
        val goodsId = intent.getIntExtra(GOODS_ID, 0)
        val specId = intent.getIntExtra(SPEC_ID, 0)
        val goodsNum = intent.getIntExtra(GOODS_NUM, 0)
        group_id = intent.getIntExtra(GROUP_ID, 0)
        val shareId = intent.getIntExtra(SHARE_ID, 0)
        // The arguments are token, goodsId, goodsNum, specId, group_id, groupType and shareId, in
        // that order.
        viewModel.groupBuyNow(
            AccountManager.getToken(), goodsId, goodsNum, specId, group_id, groupType,
            shareId
        )
    }

    private val REQUEST_ADDRESS = 100
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked address replaces the one on the cached order, so submit and later redraws use
        // it without a new request.
        if (RESULT_OK == resultCode && REQUEST_ADDRESS == requestCode) {
            val currentAddress = data?.getSerializableExtra("data") as OrderAddressEntity
            viewModel.orderGroupLiveData.value?.response?.data?.address = currentAddress
            fillAddress(currentAddress)
        }
    }

    /**
     * When isInit is true, both adapters get new lists. When it is false, the goods object has
     * been changed in place, so only a redraw is needed.
     */
    private fun fillData(order: OrderSubmitGroupEntity, isInit: Boolean) {
        fillAddress(order.address)

        findViewById<TextView>(R.id.tvTotalCount).text =
            "共${order.goodsTotalNum}件，合计"

        // Shows the coupon-adjusted price, which the coupon popup recomputes.
        findViewById<TextView>(R.id.tvTotalAmount).text = SpanUtil.setMoneySymbol(
            order.goods?.useCouponTotalPrice.toString()
        )
        if (isInit) {
            orderAdapter.setNewData(mutableListOf(order.goods!!))
        } else {
            orderAdapter.notifyDataSetChanged()
        }
        if (isInit) {
            headerAdapter.setNewData(order.groups)
        } else {
            headerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * With a null address, the name and mobile are hidden and the address line shows a prompt to
     * pick one.
     */
    private fun fillAddress(address: OrderAddressEntity?) {
        if (null != address) {
            findViewById<TextView>(R.id.tvOrderAddressName).apply {
                isVisible = true
                text = address.consignee
            }
            findViewById<TextView>(R.id.tvOrderAddressMobile).apply {
                isVisible = true
                text = address.mobile
            }
            findViewById<TextView>(R.id.tvOrderAddress).text = address.address
        } else {
            findViewById<TextView>(R.id.tvOrderAddressName).isVisible = false
            findViewById<TextView>(R.id.tvOrderAddressMobile).isVisible = false
            findViewById<TextView>(R.id.tvOrderAddress).text = getString(R.string.select_address)
        }
    }

    private val payTypePopupWindow by lazy {
        // Pays by the order's sign number with the chosen type. The second argument to
        // groupPayOrder is always 0L.
        PayTypePopupWindow(this, { type, orderInfo ->
            viewModel.groupPayOrder(
                AccountManager.getToken(), 0L,
                orderInfo.orderSignNumber, type
            )
        }, {
            // The second callback always returns false.
            false
        })
    }

    private val orderCouponPopupWindow by lazy {
        // Recomputes the goods price from goodsTotalFee on each pick, so coupons never stack. For
        // example, a total fee of 100 and a coupon of 15 give 85.0, and a null coupon leaves
        // 100.0.
        OrderCouponPopupWindow(this) { _, position, coupon ->
            viewModel.orderGroupLiveData.value?.response?.data?.let { order ->
                order.goods?.selectCoupon = coupon
                // Goods total minus the selected shop coupon
                var usedShopCouponFee = BigDecimal(0)
                if (null != order.goods?.selectCoupon) {
                    usedShopCouponFee =
                        usedShopCouponFee.add(BigDecimal(order.goods?.selectCoupon!!.money))
                }
                order.goods?.apply {
                    useCouponTotalPrice =
                        BigDecimal(order.goodsTotalFee).subtract(usedShopCouponFee)
                        .toDouble()
                }
                // Passes isInit false so the adapters keep their lists and only redraw the changed
                // price and coupon.
                fillData(order, false)
            }
        }
    }

    /**
     * Closes the pay popup and opens the group order list with 0. It then finishes, so going back
     * does not return to this paid order.
     */
    private fun paySuccess() {
        toast(getString(R.string.pay_success))
        payTypePopupWindow.dismiss()
        GroupOrderListActivity.open(this@OrderSubmitGroupActivity, 0)
        finish()
    }

    /**
     * Shows the submitted order in the pay popup together with the current balance-pay flag.
     */
    private fun showPayPopup(orderInfo: OrderSubmitEntity) {
        payTypePopupWindow.apply {
            setData(orderInfo)
            setOpenBalancePay(is_open_balance_pay)
        }.showPopupWindow()
    }
}
