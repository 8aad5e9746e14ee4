/*
 * Places an order for a mall item whose cost is a balance amount, plus possibly a money amount.
 * `initUI` reads the item and spec id from the intent and requests trade config. `initData`
 * requests a preview, and its observer fills in the goods, the address and the totals. The
 * exchange button either submits at once when the money total is zero, or opens a confirm popup
 * and then a pay-type popup that submits with a numeric `pay_type`. The submit observer dispatches
 * on that code, and a UnionPay choice instead loads the user's bank list and moves to a bank
 * screen. Success notifies `RxBus` subscribers, sets `RESULT_OK` and finishes.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.raltazo.mvvm.ext.util.logd
import com.raltazo.mvvm.ext.util.toJson
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.ScoreMallListData
import com.lorlara.pxjs.module.member.popup.CommonPopup
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.mine.ui.SelectBankActivity
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.popup.PayTypeMoneyPopupWindow
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.RxTextTool
import com.lorlara.pxjs.utils.WXPayEntity

import java.io.Serializable

class SubmitMoneyOrderActivity : ViewModelActivity<MemberCenterViewModel>(), View.OnClickListener {
    /**
     * The factory is built from the application, and the model is scoped to this activity as its
     * `ViewModelStoreOwner`.
     */
    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar() = findViewById<TitleBar>(R.id.titleBar)

    /**
     * Filled by the preview response or by the address picker; while it is null the exchange
     * button only shows a toast.
     */
    var addressData: OrderAddressEntity? = null
    var data: ScoreMallListData? = null
    /**
     * Money part of the total as the server's string; it is copied in the confirm popup and later
     * passed to `SelectBankActivity`.
     */
    var totalPrice = "0"
    override fun getLayoutResId() = R.layout.activity_submit_money_order
    override fun initViewModel() {
        super.initViewModel()
        // Only stores `is_open_balance_pay` from the trade config; no view is updated here.
        viewModel.tradeConfigLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                dataValid(it.response) {
                    is_open_balance_pay = data.is_open_balance_pay
                }
            }

        }
        // Shows success handling or the failure text from the view model's pay result stream.
        viewModel.payResult().observe(this) {
            if (it.paySuccess) {
                paySuccess()
            } else {
                toast(it.payDesc)
            }
        }

        // The submit response carries the chosen `pay_type` back, together with any `payment`
        // string that a payment SDK needs.
        viewModel.submitScoreOrderData.observe(this, {
            it.response.toJson()?.logd("---------1>")
            it.response?.data?.toJson()?.logd("--------->")
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                dataValid(it.response) {
                    dataValid(data) {
                        data.toJson()?.logd("--------->")
                        // pay_type: 1/10 balance, 20 WeChat, 30 Alipay, 40 UnionPay
                        when (data.pay_type) {
                            30 -> PayUtils.aliPay(
                                this@SubmitMoneyOrderActivity,
                                data.payment, { paySuccess() }, { toast(it) })
                            // Code 1 comes from the zero-money path in `onClick` and 10 from
                            // balance; neither needs an external payment step.
                            1, 10 -> {
                                paySuccess()
                            }
                            20 -> {
                                // For WeChat, `payment` is a JSON string that is parsed into
                                // `WXPayEntity` before it is handed to `PayUtils`.
                                val wxPayEntity = Gson().fromJson(data.payment, WXPayEntity::class.java)
                                PayUtils.wxPay(
                                    this@SubmitMoneyOrderActivity,wxPayEntity
                                )
                            }
                            40 -> {
                                payTypeMoneyPopupWindow.dismiss()
                            }
                        }
                    }
                }
            }
        })
        // Fills the order screen from the preview; `onClick` and the confirm popup later read this
        // LiveData's cached value again.
        viewModel.scoreOrderPreviewData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                dataValid(it.response) {
                    dataValid(data) {
                        ImageUtils.loadRoundCornerImage(this@SubmitMoneyOrderActivity,
                            findViewById(R.id.iv_order_bg),
                            data.goods_list.image.orEmpty()
                        )
                        findViewById<TextView>(R.id.tv_order_title).text =
                            data.goods_list.goods_name
                        // Shows the balance cost as a negative amount, e.g. `goods_score` 50 gives
                        // "-50余额".
                        findViewById<TextView>(R.id.tv_order_fc_need).text =
                            "-" + data.goods_list.goods_score.toString() + "余额"
                        findViewById<TextView>(R.id.tvFreightCharges).text =
                            "+ ￥" + data.goods_list.goods_price.toString()
                        findViewById<TextView>(R.id.tvFreightCharges1).text =
                            "￥" + data.goods_list.goods_price.toString()
                        findViewById<TextView>(R.id.tv_order_num).text = getString(R.string.member_count_form,data.goods_list.total_num)
                        addressData = data.address
                        // Shows the filled address row when the preview includes an address;
                        // otherwise it shows the "select address" prompt.
                        if (addressData != null) {
                            findViewById<TextView>(R.id.tv_order_select_address).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_order_select).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_name).text =
                                "${addressData?.consignee} ${addressData?.mobile}"
                            findViewById<TextView>(R.id.tv_order_address).text =
                                addressData?.address
                        } else {
                            findViewById<TextView>(R.id.tv_order_select_address).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_order_select).visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.tv_fc_order_a).visibility =
                            if (data.order_total_price.toDouble() != 0.0) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.tv_fc_order_exchange).text =
                            getString(if (data.order_total_price.toDouble() == 0.0) R.string.fc_exchange_sure else R.string.fc_exchange_pay)
                        if (data.order_total_price.toDouble() == 0.0) {
                            findViewById<TextView>(R.id.tv_fc_order_text).text = data.order_total_score
                        }
                        // This runs after the zero-price branch and writes `tv_fc_order_text` in
                        // every case, e.g. score "20" and price "5.5" give "20余额 + 5.5元".
                        RxTextTool.getBuilder("")
                            .append(data.order_total_score).append("余额")
                            .setProportion(0.5f)
                            .append(" + ").append(data.order_total_price).append("元")
                            .setProportion(0.5f).into(findViewById(R.id.tv_fc_order_text) as TextView)
                    }

                }
            }
        })
    }

    override fun initUI() {
        // Defaults to -1 when the caller passed no spec id; the value is sent unchanged with
        // preview and submit requests.
        specId = intent.getIntExtra("specId", -1)
        specId.toString().logd("------------1>")
        // May be null; every request then falls back to `goods_id` 0.
        data = intent.getSerializableExtra("common_info") as ScoreMallListData?
        viewModel.tradeConfig()
        findViewById<TextView>(R.id.tv_order_select_address).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_order_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_fc_order_exchange).setOnClickListener(this)

    }

    override fun initData() {
        viewModel.moneyOrderPreview(data?.goods_id ?: 0, specId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_order_select_address, R.id.rl_order_select -> AddressManagerActivity.selectAddress(
                this,
                REQUEST_ADDRESS
            )
            R.id.tv_fc_order_exchange -> {
                // An address is required before any submit or payment popup.
                if (addressData == null) {
                    toast(getString(R.string.select_address))
                    return
                }
                // A zero money price skips the pay popup and submits straight away with pay_type
                // 1, which the submit observer treats as already paid.
                if (viewModel.scoreOrderPreviewData.value?.response?.data?.order_total_price?.toDouble() == 0.0) {
                    viewModel.submitMoneyOrder(
                        data?.goods_id ?: 0,
                        addressData?.id ?: 0,
                        1,
                        specId
                    )
                    return
                }
                commonPopup.showPopupWindow()
            }
        }
    }
    /**
     * Created on first use. The confirm callback does nothing if no preview data is cached yet;
     * otherwise it builds an `OrderSubmitEntity` from the money total with an empty second
     * argument and `orderId` 0.
     */
    private val commonPopup by lazy {
        CommonPopup(this, getString(R.string.fc_exchange_title)) {
            viewModel.scoreOrderPreviewData.value?.response?.data?.run {
                totalPrice = this.order_total_price
                showPayPopup(OrderSubmitEntity(this.order_total_price.toDouble(), "").apply {
                    orderId = 0
                })
            }

        }
    }

    /**
     * Maps the popup's pay type to the server code: Alipay 30, balance 10, WeChat 20, UnionPay 40.
     * Any other type keeps the default of 10.
     */
    private val payTypeMoneyPopupWindow: PayTypeMoneyPopupWindow by lazy {
        PayTypeMoneyPopupWindow(
            this, { type, orderInfo ->
                var pay_type = 10
                if (type == OrderPayEntity.TYPE_ALIPAY) {
                    pay_type = 30
                } else if (type == OrderPayEntity.TYPE_BALANCE) {
                    pay_type = 10
                } else if (type == OrderPayEntity.TYPE_WECHAT) {
                    pay_type = 20
                } else if (type == OrderPayEntity.TYPE_UNIONPAY) {
                    pay_type = 40
                }
                // Every type except UnionPay submits the order here. UnionPay instead goes through
                // the bank list, and this popup is closed first.
                if (type != OrderPayEntity.TYPE_UNIONPAY) {
                    viewModel.submitMoneyOrder(data?.goods_id ?: 0, addressData?.id ?: 0, pay_type, specId)
                } else {
                    payTypeMoneyPopupWindow.dismiss()
                    // register the bank list observer only once
                    viewModel.userBank().takeUnless { it.hasObservers() }?.observe(this, Observer {
                        handlerResponseStatus(it.status, it.statusTip)
                        if (it.status == HttpResponseStatus.Status.SUCCESS) {
                            // The `!!` throws if a success status arrives without a response. An
                            // empty card list sends the user to add a card; otherwise the list
                            // goes to the bank selection screen.
                            if (it.response!!.data.isEmpty()) {
                                toast("请添加银行卡")
                                val intent =
                                    Intent(this@SubmitMoneyOrderActivity, BankListActivity::class.java)
                                startActivity(intent)
                            } else {
                                val intent = Intent(
                                    this@SubmitMoneyOrderActivity,
                                    SelectBankActivity::class.java
                                )
                                intent.putExtra("list", it.response!!.data as Serializable)
                                // `orderSignNumber` was set by `showPayPopup`, and `totalPrice` by
                                // the confirm popup, before this popup could be shown.
                                intent.putExtra("orderSignNumber", orderSignNumber)
                                intent.putExtra("status", 1)
                                intent.putExtra("type", 5)
                                intent.putExtra("totalPrice",totalPrice)
                                intent.putExtra("specId", specId)
                                startActivity(intent)

                            }
                        }
                    })

                }
            }) {
            false
        }
    }
    /**
     * Taken from the entity in `showPayPopup`; it is only forwarded to the bank selection screen.
     */
    var orderSignNumber = "0"
    var is_open_balance_pay = 0
    var specId = -1

    /**
     * Dismisses the pay popup, posts `MemberStatusChangeEvent` to `RxBus` subscribers, and returns
     * `RESULT_OK` to the caller opened by `startActivity` below.
     */
    private fun paySuccess() {
        toast(getString(R.string.pay_success))
        payTypeMoneyPopupWindow.dismiss()
        RxBus.post(MemberStatusChangeEvent())
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Only address picker results are handled. The cast is non-nullable, so a missing intent or a
     * missing "data" extra throws before `dataValid` runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADDRESS) {
            addressData = data?.getSerializableExtra("data") as OrderAddressEntity
            dataValid(addressData) {
                findViewById<TextView>(R.id.tv_order_select_address).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_order_select).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_name).text =
                    "${addressData?.consignee} ${addressData?.mobile}"
                findViewById<TextView>(R.id.tv_order_address).text =
                    addressData?.address
            }
        }
    }

    /**
     * Records the sign number before showing the popup, so the UnionPay path forwards the value
     * from the latest entity.
     */
    fun showPayPopup(it: OrderSubmitEntity) {
        orderSignNumber = it.orderSignNumber
        payTypeMoneyPopupWindow.setData(it)
        payTypeMoneyPopupWindow.showPopupWindow()
    }

    companion object {
        const val REQUEST_ADDRESS = 100
        /**
         * Starts the activity with request code 666, so the calling activity receives the
         * `RESULT_OK` set in `paySuccess`.
         */
        fun startActivity(context: Activity, data: ScoreMallListData?, specId: Int) {

            val intent =
                Intent(context, SubmitMoneyOrderActivity::class.java).putExtra(
                    "common_info", data
                ).putExtra("specId", specId)
            context.startActivityForResult(intent,666)
        }
    }
}
