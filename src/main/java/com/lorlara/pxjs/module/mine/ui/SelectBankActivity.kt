/*
 * Shows a checkout screen that pays an amount with a saved bank card. It reads the card list,
 * amount and order details from the launching Intent, shows the first card, and on confirm sends
 * either a recharge or an order payment through OrderViewModel, depending on type. Results come
 * back through three observers set up in initViewModel. A successful recharge or payOrder response
 * opens BankPayWindow, the code entered there triggers fastConfirm, and a successful fastConfirm
 * opens PaySuccessActivity and closes this screen. bankId, totalPrice, status and isStart are
 * shared between the click handler, selectBank and those observers.
 */
package com.lorlara.pxjs.module.mine.ui

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.raltazo.mvvm.ext.setSingleClickListener
import com.raltazo.mvvm.ext.util.logd
import com.raltazo.mvvm.ext.util.toJson
import com.raltazo.mvvm.widget.ShapeTextView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.PayInfo
import com.lorlara.pxjs.module.order.entity.UserBankData
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.module.product.popup.BankPayWindow
import com.lorlara.pxjs.module.product.popup.DialogBindingSuccess
import com.lorlara.pxjs.module.product.popup.OnPaySureCallback
import com.lorlara.pxjs.utils.Tools

class SelectBankActivity : ViewModelActivity<OrderViewModel>() {

    companion object{
        /**
         * Assigned to the current instance in initUI. It is public and static, so code outside
         * this class can reach the live screen, for example to call selectBank.
         */
        public var Index: SelectBankActivity? = null
    }

    /**
     * Id of the card that the next confirm press pays with. It starts as the first card in the
     * list and is replaced by selectBank.
     */
    var bankId = ""
    var specId = 0
    /**
     * Shown as the price, sent as "money" in recharge requests and forwarded to PaySuccessActivity
     * as "price".
     */
    var totalPrice = ""
    /**
     * Nothing in this class branches on it. It is only forwarded to PaySuccessActivity as its
     * "type" extra.
     */
    var status = 0
    // Set to false while a payment request is pending so the button cannot resend it
    var isStart = true

    override fun getLayoutResId(): Int = R.layout.ac_select_bank

    override fun setViewModel(): OrderViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(OrderViewModel::class.java)
    }

    override fun statusTitleBar(): View? {
        return this.findViewById<TitleBar>(R.id.titleOrderDetail)
    }

    override fun initUI() {
        Index = this
        this.findViewById<TitleBar>(R.id.titleOrderDetail).setTitleTextContent("收银台")
        // The "list", "orderSignNumber" and "totalPrice" extras are required: a missing one throws
        // here or at a !! below. The list must also hold at least one card, because list[0] is
        // read.
        val list = intent.getSerializableExtra("list") as ArrayList<UserBankData>
        val orderSignNumber = intent.getStringExtra("orderSignNumber")!!
        // type picks the request sent on confirm: 1 recharges with TYPE_UNIONPAY, 5 recharges with
        // TYPE_UNIONPAY1 plus item_id, and any other value pays the order through payOrder.
        val type = intent.getIntExtra("type", 0)
        status = intent.getIntExtra("status", 0)

        specId = intent.getIntExtra("specId", 0)
        totalPrice = intent.getStringExtra("totalPrice")!!

        this.findViewById<TextView>(R.id.tvPrice).text =
            "￥ ${totalPrice}"
        // Shows only the last four digits, so a card number ending in 1234 is labelled "储蓄卡
        // (1234)". A number shorter than four characters is shown whole, and if takeLast throws,
        // the full number is used.
        val subStr = list[0].buyer_card_number.runCatching {
            this.takeLast(4)
        }.getOrDefault(list[0].buyer_card_number)
        this.findViewById<TextView>(R.id.tvBank).text =
            "储蓄卡 ($subStr)"
        bankId = list[0].id
        this.findViewById<TextView>(R.id.tvChange).setOnClickListener {
            // Hands the whole card list on to SelectBankListActivity.
            startActivity(
                Intent(this, SelectBankListActivity::class.java).apply {
                    putExtra("list", list)
                })
        }
        this.findViewById<ShapeTextView>(R.id.tvSure).setSingleClickListener {
                logd(isStart.toString(),"-------1>")
                // isStart blocks a second request until a recharge or payOrder response succeeds or fails.
                if(isStart){
                    isStart = false
                    if(type==1){
                        val map = HashMap<String, String>()
                        map["token"] = AccountManager.token
                        map["payType"] = OrderPayEntity.TYPE_UNIONPAY
                        map["money"] = totalPrice
                        map["type"] = "1"
                        map["bank_id"] = bankId
                        viewModel.recharge(map)
                    }else if(type==5){
                        val map = HashMap<String, String>()
                        map["token"] = AccountManager.token
                        map["payType"] = OrderPayEntity.TYPE_UNIONPAY1
                        map["money"] = totalPrice
                        map["type"] = "1"
                        map["bank_id"] = bankId
                        map["item_id"] = specId.toString()
                        viewModel.recharge(map)
                    }else{
                        // The order's sign number and the chosen bankId and specId go to payOrder.
                        // The result of this call, like that of recharge, arrives later in an
                        // observer from initViewModel.
                        viewModel.payOrder(
                            AccountManager.token, 0L,orderSignNumber, OrderPayEntity.TYPE_UNIONPAY, bankId,specId.toString()
                        )
                    }
               }
        }
    }

    /**
     * Switches the paying card. It updates bankId for the next confirm press and relabels tvBank,
     * here with the bank name that Tools.identifyChineseBank derives from the card number instead
     * of the fixed label used in initUI.
     */
    fun selectBank(bean: UserBankData) {
        bankId = bean.id
        val subStr = bean.buyer_card_number.runCatching {
            this.takeLast(4)
        }.getOrDefault(bean.buyer_card_number)
        this.findViewById<TextView>(R.id.tvBank).text =
            "${Tools.identifyChineseBank(bean.buyer_card_number).name} ($subStr)"
    }

    override fun initData() {

    }

    override fun initViewModel() {

        // Last step of the flow, fed by fastConfirm calls from a BankPayWindow. Every status first
        // goes to handlerResponseStatus and hides the loading view. On success it opens
        // PaySuccessActivity with status and totalPrice and finishes this screen; on failure it
        // shows statusTip in a DialogBindingSuccess.
        viewModel.fastConfirmLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            hideLoadingView()
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                this.startActivity(
                    Intent(
                        this,
                        PaySuccessActivity::class.java
                    ).apply {
                        this.putExtra("type",status)
                        this.putExtra("price",totalPrice)
                    }
                )
                finish()
            }
            if (it.status == HttpResponseStatus.Status.FAILURE) {
                it.exception?.printStackTrace()

                val window = DialogBindingSuccess(this)
                window.show()
                window.error(it.statusTip)
            }
        })

        viewModel.rechargeLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            hideLoadingView()
            if (it.status == HttpResponseStatus.Status.FAILURE) isStart = true
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.let {
                    // Round-trips payInfo through JSON so that Gson can map it onto the typed
                    // PayInfo. For recharge, the trade number and paysn sit directly under
                    // ysepay_trusteeship_fastPay_response.
                    val payInfo = Gson().fromJson(it.payInfo.toJson(), PayInfo::class.java)
                    val out_trade_no =
                        payInfo.ysepay_trusteeship_fastPay_response.out_trade_no
                    val paysn =
                        payInfo.ysepay_trusteeship_fastPay_response.paysn
                    val window = BankPayWindow(this)
                    window.show()
                    // A successful response clears isStart here; a failed one clears it above.
                    isStart = true
                    // The verification code typed into the window is sent to fastConfirm together
                    // with paysn and out_trade_no, and its result is handled by the
                    // fastConfirmLiveData observer.
                    window.setOnSureCallback(object : OnPaySureCallback {
                        override fun onSureCallback(mobile_verify_code: String) {
                            showLoadingView("请稍后")
                            viewModel.fastConfirm(
                                paysn, mobile_verify_code, out_trade_no
                            )
                        }
                    })
                }
            }
        })

        // Mirrors the recharge observer for plain order payments. It resets isStart the same way
        // and opens the same verification window.
        viewModel.payOrderLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            hideLoadingView()
            if (it.status == HttpResponseStatus.Status.FAILURE) isStart = true
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.let {
                    val payInfo = Gson().fromJson(it.payInfo.toJson(), PayInfo::class.java)
                    // Unlike recharge, the fast-pay fields here are nested one level deeper, under
                    // prepay_id.
                    val out_trade_no =
                        payInfo.prepay_id.ysepay_trusteeship_fastPay_response.out_trade_no
                    val paysn =
                        payInfo.prepay_id.ysepay_trusteeship_fastPay_response.paysn
                    val window = BankPayWindow(this)
                    window.show()
                    isStart = true
                    window.setOnSureCallback(object : OnPaySureCallback {
                        override fun onSureCallback(mobile_verify_code: String) {
                            showLoadingView("请稍后")
                            viewModel.fastConfirm(
                                paysn, mobile_verify_code, out_trade_no
                            )
                        }
                    })
                }
            }
        })
    }

}
