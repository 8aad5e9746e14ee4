/*
 * Runs the checkout screen for a points-mall item: it loads an order preview, lets the user pick a
 * shipping address, confirms the exchange, asks for a payment type, then submits the order and
 * carries out the payment the server returns. initUI reads the goods and specId extras and
 * requests the trade config, and initData requests the preview. The preview observer fills the
 * views and sets addressData. The exchange button needs an address, opens commonPopup, and that
 * popup then opens payTypePopupWindow, whose choice triggers submitScoreOrder. The submit observer
 * dispatches on pay_type and ends in paySuccess, which returns RESULT_OK and closes the screen.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.ScoreMallListData
import com.lorlara.pxjs.module.member.popup.CommonPopup
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.WXPayEntity

class SubmitFCOrderActivity : ViewModelActivity<MemberCenterViewModel>(), View.OnClickListener {
    private var data: ScoreMallListData? = null
    /**
     * Copied from the trade config response and passed to the pay popup each time it opens; it
     * stays 0 until that response succeeds.
     */
    var is_open_balance_pay = 0
    /**
     * Created on first use. The chosen type is turned into the pay code sent with the order:
     * alipay 30, balance 10, wechat 20. The submit observer switches on these same codes. A
     * missing goods or address id is sent as 0, and orderInfo is not used.
     */
    private val payTypePopupWindow by lazy {
        PayTypePopupWindow(this, { type, orderInfo ->
            when (type) {
                OrderPayEntity.TYPE_ALIPAY -> {
                    viewModel.submitScoreOrder(data?.goods_id ?: 0, addressData?.id ?: 0, 30, specId)
                }
                OrderPayEntity.TYPE_BALANCE -> {
                    viewModel.submitScoreOrder(data?.goods_id ?: 0, addressData?.id ?: 0, 10, specId)
                }
                OrderPayEntity.TYPE_WECHAT -> {
                    viewModel.submitScoreOrder(data?.goods_id ?: 0, addressData?.id ?: 0, 20, specId)
                }
            }
        }, { false })
    }
    /**
     * The confirm callback reads the latest preview value at click time, so nothing opens if no
     * preview data has arrived. Otherwise it opens the pay popup with the preview's cash total and
     * an orderId of 0.
     */
    private val commonPopup by lazy {
        CommonPopup(this, getString(R.string.fc_exchange_title)) {
            viewModel.scoreOrderPreviewData.value?.response?.data?.let {
                showPayPopup(
                    OrderSubmitEntity(
                        it.order_total_price.toDouble(),
                        ""
                    ).apply {
                        orderId = 0
                    })
            }
        }
    }

    private var addressData: OrderAddressEntity? = null
    /**
     * The -1 default matches the default used when reading the "specId" extra in initUI.
     */
    private var specId = -1

    companion object {
        /**
         * This request code is the only one onActivityResult reacts to.
         */
        const val REQUEST_ADDRESS = 100;
        /**
         * Started for result with request code 666, so the caller receives RESULT_OK once
         * paySuccess runs. The keys "common_info" and "specId" must match the ones read in initUI.
         */
        fun startActivity(context: Activity, data: ScoreMallListData?, specId: Int) {
            val intent = Intent(context, SubmitFCOrderActivity::class.java)
                .putExtra("common_info",data).putExtra("specId", specId)
            context.startActivityForResult(intent,666)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.tradeConfigLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { config ->
                    is_open_balance_pay = config.data.is_open_balance_pay
                }
            }
        }
        viewModel.payResult().observe(this) {
            if (it.paySuccess) {
                paySuccess()
            } else {
                toast(it.payDesc)
            }
        }
        // Handles the submitted order by its pay_type.
        viewModel.submitScoreOrderData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.let { pay ->
                    when (pay.pay_type) {
                        // Codes 1 and 10 need no further payment step and finish at once.
                        1, 10 -> {
                            paySuccess()
                        }
                        // The payment string is parsed as JSON into WXPayEntity and handed to
                        // PayUtils.wxPay. This branch does not finish the screen itself.
                        20 -> {
                            PayUtils.wxPay(
                                this,
                                Gson().fromJson(pay.payment, WXPayEntity::class.java)
                            )
                        }
                        // PayUtils.aliPay finishes through paySuccess on success and shows its
                        // failure message as a toast. Any other pay_type is ignored.
                        30 -> {
                            PayUtils.aliPay(this,pay.payment,{ paySuccess() }){
                                toast(it)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
        // Fills the goods, address and totals from the preview.
        viewModel.scoreOrderPreviewData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.let { values ->
                    ImageUtils.loadRoundCornerImage(
                        this,
                        findViewById(R.id.iv_order_bg),
                        values.goods_list.image.orEmpty()
                    )
                    findViewById<TextView>(R.id.tv_order_title).text =
                        values.goods_list.goods_name
                    findViewById<TextView>(R.id.tv_order_fc_need).text =
                        values.goods_list.goods_score.toString()

                    findViewById<TextView>(R.id.tv_order_num).text =
                        getString(R.string.member_count_form, values.goods_list.total_num)
                    // The preview's address replaces addressData. When it is null, the "select
                    // address" prompt is shown instead of the address row, and the exchange button
                    // stays blocked.
                    addressData = values.address;
                    if (addressData == null) {
                        findViewById<TextView>(R.id.tv_order_select_address).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_order_select).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_order_select_address).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_order_select).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_order_name).text =
                            addressData?.consignee + " " + addressData?.mobile
                        findViewById<TextView>(R.id.tv_order_address).text = addressData?.address
                    }
                    // With a zero cash total only the score is shown. Otherwise score and price
                    // are joined, so a score of "500" and a price of "12.5" give "500积分 + ￥12.5".
                    // The literal 00.0 is just 0.0.
                    findViewById<TextView>(R.id.tv_fc_order_text).text = if (values.order_total_price.toDouble()==00.0){
                        values.order_total_score
                    }else {
                        values.order_total_score + "积分 + ￥" + values.order_total_price
                    }
                    // tv_fc_order_a is shown only for a zero cash total. The button text also
                    // switches between the confirm and pay strings on that same test.
                    findViewById<TextView>(R.id.tv_fc_order_a).visibility =
                        if (values.order_total_price.toDouble()!=0.00) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.tv_fc_order_exchange).text =
                        (if (values.order_total_price.toDouble()==0.0) R.string.fc_exchange_sure else R.string.fc_exchange_pay).let { it1 ->
                            getString(
                                it1
                            )
                        }
                }
            }
        }
    }

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleBar)

    override fun getLayoutResId() = R.layout.activity_submit_fc_order

    override fun setViewModel() = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    ).get(MemberCenterViewModel::class.java)

    override fun initUI() {
        // data may be null, in which case goods_id falls back to 0 in every request.
        data = intent.getSerializableExtra("common_info") as ScoreMallListData?
        specId = intent.getIntExtra("specId", -1)
        // Requested early because is_open_balance_pay is only set when this response is observed.
        viewModel.tradeConfig()
        findViewById<TextView>(R.id.tv_order_select_address).setOnClickListener(this);
        findViewById<RelativeLayout>(R.id.rl_order_select).setOnClickListener(this);
        findViewById<TextView>(R.id.tv_fc_order_exchange).setOnClickListener(this);
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both the empty prompt and the filled address row open the address picker.
            R.id.tv_order_select_address, R.id.rl_order_select -> {
                AddressManagerActivity.selectAddress(this, REQUEST_ADDRESS)
            }
            R.id.tv_fc_order_exchange->{
                // An order cannot be confirmed without an address.
                if (addressData==null){
                    toast(getString(R.string.select_address))
                    return
                }
                commonPopup.showPopupWindow()
            }
        }
    }

    /**
     * Closes the pay popup, posts MemberStatusChangeEvent on RxBus, sets RESULT_OK for the caller
     * of startActivityForResult, then finishes.
     */
    fun paySuccess() {
        toast(getString(R.string.pay_success))
        payTypePopupWindow.dismiss()
        RxBus.post(MemberStatusChangeEvent())
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful address pick is handled. The returned "data" extra replaces
        // addressData and the address row is shown, mirroring the preview observer.
        if (resultCode==Activity.RESULT_OK&&requestCode== REQUEST_ADDRESS){
            this@SubmitFCOrderActivity.addressData = data?.getSerializableExtra("data") as OrderAddressEntity
            if (this@SubmitFCOrderActivity.addressData != null) {
                findViewById<TextView>(R.id.tv_order_select_address).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_order_select).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_name).text =
                    this@SubmitFCOrderActivity.addressData?.consignee + " " + this@SubmitFCOrderActivity.addressData?.mobile
                findViewById<TextView>(R.id.tv_order_address).text = this@SubmitFCOrderActivity.addressData?.address
            }
        }
    }
    /**
     * Loads the order, the current balance flag and status true into the pay popup before showing
     * it.
     */
    fun showPayPopup(it: OrderSubmitEntity) {
        payTypePopupWindow.run {
            setData(it)
            setOpenBalancePay(is_open_balance_pay)
            setStatus(true)
            showPopupWindow()
        }
    }
    /**
     * Requests the preview for the goods id (0 if no goods were passed) and specId.
     */
    override fun initData() {
        viewModel.scoreOrderPreview(data?.goods_id ?: 0, specId)
    }
}
