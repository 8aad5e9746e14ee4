/*
 * Runs one screen in two modes, chosen by the TYPE extra: topping up the account balance, or
 * withdrawing from it. initData sets the labels for the mode and, for withdrawals, asks for the
 * withdraw config; onStart reloads the shown amount each time the screen appears; initUI wires the
 * payment rows, the amount watcher and the confirm button. Each payment row keeps its choice in
 * View.isSelected, and the confirm handler reads that back to pick the channel. BalanceViewModel
 * sends the requests, and the observers in initViewModel handle the results: they start the
 * WeChat, Alipay or bank-card payment, update limits and bindings, and open the history screens.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.raltazo.mvvm.ext.util.toJson
import com.raltazo.mvvm.ext.view.textStringTrim
import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.ui.MemberWithdrawListActivity
import com.lorlara.pxjs.module.mine.vm.BalanceViewModel
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.PayInfo
import com.lorlara.pxjs.module.order.ui.OnItemClickListener
import com.lorlara.pxjs.module.order.ui.SimplePopupWindow
import com.lorlara.pxjs.module.product.popup.BankPayWindow
import com.lorlara.pxjs.module.product.popup.OnPaySureCallback
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper
import com.lorlara.pxjs.utils.ThirdLoginUtils
import com.lorlara.pxjs.utils.WXPayEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.Serializable
import java.math.BigDecimal

/**
 * 余额操作(充值/提现)
 */
class BalanceOperationActivity : ViewModelActivity<BalanceViewModel>() {

    /**
     * Both starters send the mode in the TYPE extra. Every read uses TYPE_RECHARGE as the default,
     * so an intent without the extra opens in recharge mode.
     */
    companion object {
        /**
         * Intent extra key. Its int value is TYPE_RECHARGE or TYPE_WITHDRAW.
         */
        const val TYPE = "type"
        const val TYPE_RECHARGE = 0
        private const val TYPE_WITHDRAW = 1

        /**
         * Launches recharge mode for a result with request code 666. onActivityResult here only
         * acts on requestCodeBind, so the 666 result goes to the calling activity.
         */
        fun startRecharge(activity: Activity) {
            Intent(activity, BalanceOperationActivity::class.java).apply {
                putExtra(TYPE, TYPE_RECHARGE)
            }.also {
                activity.startActivityForResult(it, 666)
            }
        }

        /**
         * Launches withdraw mode with the same request code 666 as startRecharge, so the caller
         * cannot tell the two modes apart by request code.
         */
        fun startWithdraw(activity: Activity) {
            Intent(activity, BalanceOperationActivity::class.java).apply {
                putExtra(TYPE, TYPE_WITHDRAW)
            }.also {
                activity.startActivityForResult(it, 666)
            }
        }
    }

    /**
     * Gets the view model through an activity-scoped ViewModelProvider using the application
     * factory, so the same BalanceViewModel instance is returned while this activity lives.
     */
    override fun setViewModel(): BalanceViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[BalanceViewModel::class.java]
    }

    override fun statusTitleBar(): View = R.id.titleBalanceOperation.findView()

    override fun getLayoutResId(): Int = layoutResId

    /**
     * Runs on every return to the foreground, so the amount shown is reloaded after the user comes
     * back from the bank, binding or history screens.
     */
    override fun onStart() {
        super.onStart()
        if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_WITHDRAW) {
            // The fee line is made visible only in withdraw mode. The amount watcher still writes
            // text into it in recharge mode.
            R.id.tv_service_ratio.findView<TextView>().visibility = View.VISIBLE

            // In withdraw mode the header shows able_withdraw from memberNewLiveData; in recharge
            // mode it shows userInfo.money from balanceLiveData.
            viewModel.memberNew()
        } else {
            viewModel.refreshBalance()
        }
    }

    override fun initUI() {
        // The Alipay row is hidden for recharge, and the UnionPay row below is hidden for
        // withdraw. Each mode therefore offers two channels, and WeChat is present in both.
        R.id.viewAliPay.findView<LinearLayout>()
            .setVisibility(if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_RECHARGE) View.GONE else View.VISIBLE)
        R.id.viewUnionPay.findView<LinearLayout>()
            .setVisibility(if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_RECHARGE) View.VISIBLE else View.GONE)
        // For withdrawals, a tap on Alipay is ignored while the loaded config says Alipay is
        // unbound. If no config has loaded yet, the check gives null rather than false, so the tap
        // goes through.
        R.id.viewAliPay.findView<LinearLayout>().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_WITHDRAW &&
                    viewModel.withdrawConfigLiveData.value?.response?.data?.isBindAliPay == false) {
                    return
                }
                // The three rows act as a single choice: each handler sets its own row selected,
                // clears the other two, and shows only its own indicator image.
                R.id.viewAliPay.findView<LinearLayout>().isSelected = true
                R.id.viewWxPay.findView<LinearLayout>().isSelected = false
                R.id.viewUnionPay.findView<LinearLayout>().isSelected = false

                R.id.ivUnionPay.findView<ImageView>().visibility = View.GONE
                R.id.ivWeChat.findView<ImageView>().visibility = View.GONE
                R.id.ivAliPay.findView<ImageView>().visibility = View.VISIBLE
            }
        })
        // UnionPay has no binding check, because the row is only visible in recharge mode.
        R.id.viewUnionPay.findView<LinearLayout>().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                R.id.viewAliPay.findView<LinearLayout>().isSelected = false
                R.id.viewWxPay.findView<LinearLayout>().isSelected = false
                R.id.viewUnionPay.findView<LinearLayout>().isSelected = true

                R.id.ivAliPay.findView<ImageView>().visibility = View.GONE
                R.id.ivUnionPay.findView<ImageView>().visibility = View.VISIBLE
                R.id.ivWeChat.findView<ImageView>().visibility = View.GONE
            }
        })
        R.id.viewWxPay.findView<LinearLayout>().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same binding guard as the Alipay row, using isBindWeChat.
                if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_WITHDRAW &&
                    viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat == false) {
                    return
                }
                R.id.viewAliPay.findView<LinearLayout>().isSelected = false
                R.id.viewWxPay.findView<LinearLayout>().isSelected = true
                R.id.viewUnionPay.findView<LinearLayout>().isSelected = false

                R.id.ivAliPay.findView<ImageView>().visibility = View.GONE
                R.id.ivUnionPay.findView<ImageView>().visibility = View.GONE
                R.id.ivWeChat.findView<ImageView>().visibility = View.VISIBLE
            }
        })

        // Edits the typed amount in place and then recomputes the fee. An empty field resets the
        // fee to 0.
        R.id.etBalanceAmount.findView<ClearEditText>().addTextChangedListener(
            TextWatcherWrapper { editable ->
                if (!editable.isNullOrEmpty()) {
                    // Example of the trim: "12.345" has its dot at index 2 and lastIndex 5; since
                    // 2 < 3, everything from index 5 on is deleted, leaving "12.34". For "12.34",
                    // 2 < 2 is false, so the text is kept. A leading "." becomes "0.".
                    if (editable.contains('.')) {
                        //"."出现在字符串最开头时，自动补"0."；小数最多保留两位
                        val indexDecimal = editable.indexOf('.')
                        if (indexDecimal == 0) {
                            editable.insert(0, "0")
                        } else if (indexDecimal < editable.lastIndex - 2) {
                            editable.delete(indexDecimal + 3, editable.length)
                        }
                    }
                    // The balance cap is applied only when balanceLiveData holds userInfo.
                    // Example: balance 50.00 and input "80" replaces the text with "50.00" and
                    // moves the cursor to the end.
                    if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_WITHDRAW) {
                        //提现金额不能超过余额
                        viewModel.balanceLiveData.value?.response?.data?.userInfo?.apply {
                            val balance = ConfigManager.toBigDecimal(money)
                            if (editable.toString().toBigDecimal() > balance) {
                                editable.replace(0, editable.length, balance.toPlainString())
                                R.id.etBalanceAmount.findView<ClearEditText>().setSelection(R.id.etBalanceAmount.findView<ClearEditText>().text?.length ?: 0)
                            }
                        }
                    }
                    //设置手续费
                    val fee: Double =
                        ConfigManager.toBigDecimal(serviceRatio).toDouble() / ConfigManager.toBigDecimal("100")
                            .toDouble() * ConfigManager.toBigDecimal(editable.toString()).toDouble()
                    // fee = serviceRatio / 100 × amount, computed in Double. Example: serviceRatio
                    // "2" and amount 150 give 0.02 × 150 = 3.0, which goes through
                    // ConfigManager.deFormat before display. serviceRatio stays "0" until a
                    // withdraw config with withdrawing open has loaded.
                    R.id.tv_service_ratio.findView<TextView>().setText("手续费：${ConfigManager.deFormat(fee.toString())} 元")
                } else {
                    //金额为空时,手续费为0
                    R.id.tv_service_ratio.findView<TextView>().setText("手续费：0 元")
                }

            }
        )
        // initUI selects the WeChat row here and initData selects the Alipay row, so both can be
        // marked selected before the first tap. The recharge `when` checks WeChat first, and the
        // withdraw path checks Alipay first.
        R.id.viewWxPay.findView<LinearLayout>().isSelected = true

        // The empty-text check is the only input check shared by both modes. Withdraw mode adds
        // its own config-based checks further down.
        R.id.btnBalanceConfirm.findView<TextView>().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (R.id.etBalanceAmount.findView<ClearEditText>().text.isNullOrEmpty()) {
                    toast(getString(R.string.money_invalid))
                    return
                }
                if (intent.getIntExtra(TYPE, TYPE_RECHARGE) == TYPE_RECHARGE) {
                    // A bank-card recharge first asks for the user's cards. It returns early and
                    // does not call recharge here; the card screen receives the amount instead.
                    if (R.id.viewUnionPay.findView<LinearLayout>().isSelected) {

                        val data = viewModel.userBank()
                        // The observer is attached only if the returned LiveData has none yet, so
                        // repeated taps do not stack observers when the same instance is returned.
                        if (!data.hasObservers()) {
                            data.observe(this@BalanceOperationActivity) {
                                handlerResponseStatus(it.status, it.statusTip)
                                if (it.status == HttpResponseStatus.Status.SUCCESS) {

                                    // With no cards on file, the user is sent to BankListActivity.
                                    // Otherwise SelectBankActivity gets the card list, the raw
                                    // amount text as totalPrice, orderSignNumber "0" and type 1.
                                    if (it.response?.data!!.isEmpty()) {

                                        toast("请添加银行卡")

                                        var intent = Intent(this@BalanceOperationActivity,BankListActivity::class.java)
                                        startActivity(intent)
                                    } else {
                                        var intent = Intent(this@BalanceOperationActivity,SelectBankActivity::class.java)
                                        intent.putExtra("list", it.response!!.data as Serializable)
                                        intent.putExtra("totalPrice",R.id.etBalanceAmount.findView<ClearEditText>().text.toString())
                                        intent.putExtra("orderSignNumber","0")
                                        intent.putExtra("type",1)
                                        startActivity(intent)
                                    }
                                }

                            }
                        }

                        return
                    }else{

                        // The recharge request is a flat string map: token, payType from the
                        // selected row, money as the typed text, and type "1". The response
                        // arrives in rechargeLiveData.
                        val param = hashMapOf<String, String>()
                        param["token"] = AccountManager.token
                        val payType = when {
                            R.id.viewWxPay.findView<LinearLayout>().isSelected -> OrderPayEntity.TYPE_WECHAT
                            R.id.viewAliPay.findView<LinearLayout>().isSelected -> OrderPayEntity.TYPE_ALIPAY
                            else -> OrderPayEntity.TYPE_UNIONPAY
                        }
                        param["payType"] = payType
                        param["money"] = R.id.etBalanceAmount.findView<ClearEditText>().text.toString()
                        param["type"] = "1"

                        viewModel.recharge(param)
                    }
                } else {
                    // The withdraw checks run only once a withdraw config has loaded. Before that,
                    // apply is skipped and the tap does nothing.
                    viewModel.withdrawConfigLiveData.value?.response?.data?.apply {
                        if (canWithdraw != "1"){
                            toast(getString(R.string.withdraw_close))
                            return
                        }
                        val amount = R.id.etBalanceAmount.findView<ClearEditText>().text.toString().toBigDecimal()
                        // A limit of zero or less disables its check. Example: with min "10" and
                        // amount 5, the min check fails and a toast shows "10"; with max "0",
                        // there is no upper limit.
                        if (minWithdrawAmount.toBigDecimal() > BigDecimal.ZERO &&
                            minWithdrawAmount.toBigDecimal() > amount) {
                            toast(
                                String.format(
                                    getString(R.string.withdraw_too_small),
                                    minWithdrawAmount
                                )
                            )
                            return
                        }
                        if (maxWithdrawAmount.toBigDecimal() > BigDecimal.ZERO &&
                            maxWithdrawAmount.toBigDecimal() < amount) {
                            toast(
                                String.format(
                                    getString(R.string.withdraw_too_large),
                                    maxWithdrawAmount
                                )
                            )
                            return
                        }
                        // data is non-null only when the Alipay row is selected, so this binding
                        // check applies only to Alipay. The next check covers WeChat.
                        var data = if (R.id.viewAliPay.findView<LinearLayout>().isSelected) viewModel.withdrawConfigLiveData.value?.response?.data else null
                        if (data != null && !data.isBindAliPay) {
                            toast(getString(R.string.bind_hint))
                            return
                        }
                        if (R.id.viewWxPay.findView<LinearLayout>().isSelected && viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat == false){
                            toast(getString(R.string.bind_hint))
                            return
                        }
                        // The withdrawal is sent only after the user confirms in this popup. Its
                        // title and content use the Alipay texts when that row is selected, and
                        // the WeChat texts otherwise.
                        val popupWindow = SimplePopupWindow(this@BalanceOperationActivity)
                        popupWindow.setTitle(
                            getString(
                                if (R.id.viewAliPay.findView<LinearLayout>().isSelected) R.string.withdraw_ali_hint
                                else R.string.withdraw_wx_hint
                            )
                        ).setContent(
                            getString(
                                if (R.id.viewAliPay.findView<LinearLayout>().isSelected) R.string.withdraw_ali_hint_content
                                else R.string.withdraw_wx_hint_content
                            )
                        ).setConfirmCallback(object : OnItemClickListener {
                            override fun onClick(popupWindow: SimplePopupWindow) {
                                // amount is captured from when the button was tapped, while the
                                // channel is read again when the popup is confirmed. withdrawToken
                                // comes from the loaded config and is reloaded after each withdraw
                                // result.
                                viewModel.memberWithdraw(amount.toPlainString(),
                                        if (R.id.viewAliPay.findView<LinearLayout>().isSelected) OrderPayEntity.TYPE_ALIPAY else OrderPayEntity.TYPE_WECHAT,
                                    withdrawToken)
                                popupWindow.dismiss()
                            }
                        }).showPopupWindow()
                    }
                }
            }
        })
        R.id.tvBindingAliPay.findView<TextView>().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "?: true" treats a config that has not loaded as already bound, so the binding
                // screen opens only when the config says Alipay is unbound. The result comes back
                // in onActivityResult under requestCodeBind.
                if (!(viewModel.withdrawConfigLiveData.value?.response?.data?.isBindAliPay ?: true)){
                    BindAliPayActivity.bind(this@BalanceOperationActivity, requestCodeBind)
                }
            }
        })
        R.id.tvBindingWeChat.findView<TextView>().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts WeChat login only when the config says WeChat is unbound. The success
                // code is handled by the weChatBindSubscribe observer, which calls bindWeChat.
                if (!(viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat ?: true)){
                    ThirdLoginUtils.wxLogin(this@BalanceOperationActivity)
                }
            }
        })
    }

    /**
     * Request code for BindAliPayActivity. It is matched in onActivityResult.
     */
    private val requestCodeBind = 1090
    /**
     * Fee percentage as text. "0" gives a zero fee until withdrawConfigLiveData sets the server
     * value.
     */
    var serviceRatio: String = "0"
    private val layoutResId = R.layout.activity_balance_opration
    /**
     * Holds the RxBus subscription made in initViewModel so that onDestroy can dispose it.
     */
    private var balanceChangeDisposable: Disposable? = null

    override fun initData() {

        // Labels and texts are chosen once from the mode; the mode never changes while the screen
        // is open.
        val type = intent.getIntExtra(TYPE, TYPE_RECHARGE)
        R.id.titleBalanceOperation.findView<TitleBar>().apply {
            setTitleTextContent(
                getString(
                    if (type == TYPE_RECHARGE) R.string.balance_recharge else R.string.balance_withdraw_title
                )
            )
            // The right title action opens the withdraw or recharge history, matching the mode.
            showRight(true)
            if (type == TYPE_WITHDRAW) {
                setRightTextContent(getString(R.string.withdraw_history))
                    .setRightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            MemberWithdrawListActivity.member(this@BalanceOperationActivity)
                        }
                    })
            } else {
                setRightTextContent(getString(R.string.recharge_history))
                    .setRightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            MemberWithdrawListActivity.recharge(this@BalanceOperationActivity)
                        }
                    })
            }
        }
        R.id.tvBalanceAmountStr.findView<TextView>().setText(
            getString(
                if (type == TYPE_RECHARGE) R.string.balance_now else R.string.balance_withdraw_now
            )
        )
        R.id.tvBalanceAmountOperationStr.findView<TextView>().setText(
            getString(
                if (type == TYPE_RECHARGE) R.string.recharge_amount else R.string.withdraw_amount
            )
        )
        R.id.etBalanceAmount.findView<ClearEditText>().setHint(
            getString(
                if (type == TYPE_RECHARGE) R.string.recharge_amount_hint else R.string.withdraw_amount_hint
            )
        )
        R.id.tvBalanceOperationStr.findView<TextView>().setText(
            getString(
                if (type == TYPE_RECHARGE) R.string.select_pay_type else R.string.select_withdraw_type
            )
        )
        R.id.tvBalanceAli.findView<TextView>().setText(
            getString(
                if (type == TYPE_RECHARGE) R.string.ali_pay else R.string.ali_withdraw
            )
        )
        R.id.tvBalanceWx.findView<TextView>().setText(
            getString(
                if (type == TYPE_RECHARGE) R.string.wx_pay else R.string.wx_withdraw
            )
        )
        R.id.btnBalanceConfirm.findView<TextView>().setText(
            getString(
                if (type == TYPE_RECHARGE) R.string.confirm else R.string.confirm_withdraw
            )
        )
        // Marks Alipay selected without showing its indicator. In withdraw mode the indicator is
        // shown only when the config reports Alipay as bound.
        R.id.viewAliPay.findView<LinearLayout>().isSelected = true
        if (type == TYPE_WITHDRAW) {
            // Withdraw mode loads the config that drives limits, fee, bindings and the withdraw
            // token. Recharge mode shows the WeChat indicator instead.
            viewModel.memberWithdrawConfig()
        } else {
            R.id.ivWeChat.findView<ImageView>().visibility = View.VISIBLE
        }
    }

    override fun initViewModel() {
        // No status check here: only a response with data updates the header. A missing
        // able_withdraw is shown as "0".
        viewModel.memberNewLiveData.observe(this) {
            it.response?.data?.apply {
                val money = able_withdraw ?: "0"
                R.id.tvBalanceAmount.findView<TextView>().setText(SpanUtil.setMoneySymbol(money))
            }
        }
        viewModel.balanceLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.userInfo?.apply {
                    R.id.tvBalanceAmount.findView<TextView>().setText(SpanUtil.setMoneySymbol(money))
                }
            }
        }
        // Result of the WeChat payment flow. On success the balance-change event is posted and the
        // recharge history opens; on failure the reason from payDesc is shown.
        viewModel.payResultSubscribe().observe(this) {
            if (it.paySuccess) {
                toast(getString(R.string.pay_success))
                RxBus.post(BalanceChangeEvent())
                MemberWithdrawListActivity.recharge(this@BalanceOperationActivity)
            } else {
                toast(it.payDesc)
            }
        }
        // This subscription is disposed in onDestroy.
        balanceChangeDisposable = RxBus.toObservable(BalanceChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BalanceChangeEvent> {
                // Every BalanceChangeEvent on the bus, including ones posted by this screen,
                // triggers a balance reload.
                override fun accept(event: BalanceChangeEvent?) {
                    viewModel.refreshBalance()
                }
            })
        // The screen moves to PaySuccessActivity and finishes only on SUCCESS. The price is the
        // trimmed amount text.
        viewModel.fastConfirmLiveData.observe(this){

            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // type 1 and the trimmed amount text are what PaySuccessActivity receives here.
                var intent = Intent(this@BalanceOperationActivity,PaySuccessActivity::class.java)
                intent.putExtra("type",1)
                intent.putExtra("price",R.id.etBalanceAmount.findView<ClearEditText>().textStringTrim())
                startActivity(intent)
                finish()
            }
        }

        // Starts the client payment for the channel the server returns in payType, not the row
        // selected now.
        viewModel.rechargeLiveData.observe(this@BalanceOperationActivity) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {
                    when (payType) {
                        OrderPayEntity.TYPE_WECHAT -> {
                            // payInfo is turned into JSON and parsed into the channel's own entity
                            // class, so it only works when its fields match that class.
                            val entity = Gson().fromJson<WXPayEntity>(
                                payInfo.toJson(),
                                WXPayEntity::class.java
                            )
                            PayUtils.wxPay(
                                this@BalanceOperationActivity,
                                entity,
                            )
                            // Posted right after wxPay is called, without waiting for its result.
                            // The actual result arrives through payResultSubscribe.
                            RxBus.post(BalanceChangeEvent())
                        }
                        OrderPayEntity.TYPE_UNIONPAY -> {
                            val entity = Gson().fromJson<PayInfo>(
                                payInfo.toJson(),
                                PayInfo::class.java
                            )

                            // The order number and paysn from the prepay response are captured
                            // here and sent with the SMS code typed into BankPayWindow.
                            val out_trade_no = entity.prepay_id.ysepay_trusteeship_fastPay_response.out_trade_no
                            val paysn = entity.prepay_id.ysepay_trusteeship_fastPay_response.paysn

                            val bankPayWindow = BankPayWindow(this@BalanceOperationActivity)

                            bankPayWindow.show()

                            bankPayWindow.setOnSureCallback(object : OnPaySureCallback {
                                override fun onSureCallback(mobile_verify_code: String) {

                                    // Shows the loading state before fastConfirm. The request's
                                    // own status then arrives in fastConfirmLiveData, which opens
                                    // PaySuccessActivity on success.
                                    handlerResponseStatus(HttpResponseStatus.Status.START,"")

                                    viewModel.fastConfirm(paysn,mobile_verify_code,out_trade_no)
                                }

                            })
                        }
                        OrderPayEntity.TYPE_ALIPAY -> {
                            // The first callback handles success (toast, reload, post event); the
                            // second shows the failure message.
                            PayUtils.aliPay(
                                this@BalanceOperationActivity,
                                payInfo.toJson(),
                                {
                                    toast(getString(R.string.pay_success))
                                    viewModel.refreshBalance()
                                    RxBus.post(BalanceChangeEvent())
                                },
                                {
                                    toast(it)
                                })
                        }
                    }
                }
            }
        }
        viewModel.withdrawConfigLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {

                    // When withdrawing is closed, the input and the button are disabled. The click
                    // handler also checks canWithdraw again.
                    if (canWithdraw != "1"){
                        R.id.etBalanceAmount.findView<ClearEditText>().setEnabled(false)
                        R.id.btnBalanceConfirm.findView<TextView>().setEnabled(false)
                        toast(getString(R.string.withdraw_close))
                    }else{
                        // The server ratio is stored only when withdrawing is open, so the amount
                        // watcher uses it for the fee from then on.
                        this@BalanceOperationActivity.serviceRatio = serviceRatio
                        R.id.etBalanceAmount.findView<ClearEditText>()
                            .setHint(
                                String.format(
                                    getString(R.string.withdraw_hint),
                                    minWithdrawAmount
                                )
                            )
                        // For a bound account, its indicator shows and the binding text is
                        // replaced by the account name in the default text color. For an unbound
                        // one, the binding text is shown as is and still opens the binding flow.
                        if (isBindAliPay) {
                            R.id.ivAliPay.findView<ImageView>().visibility = View.VISIBLE
                            R.id.tvBindingAliPay.findView<TextView>().setText(aliPayAccount)
                            R.id.tvBindingAliPay.findView<TextView>().setTextColor(
                                ContextCompat.getColor(
                                    this@BalanceOperationActivity,
                                    R.color.colorDefaultText
                                )
                            )
                        }
                        R.id.tvBindingAliPay.findView<TextView>().visibility = View.VISIBLE
                        if (isBindWeChat){
                            R.id.ivWeChat.findView<ImageView>().visibility = View.VISIBLE
                            R.id.tvBindingWeChat.findView<TextView>().setText(weChatAccount)
                            R.id.tvBindingWeChat.findView<TextView>().setTextColor(
                                ContextCompat.getColor(
                                    this@BalanceOperationActivity,
                                    R.color.colorDefaultText
                                )
                            )
                        }
                        R.id.tvBindingWeChat.findView<TextView>().visibility = View.VISIBLE
                    }
                }
            }
        }
        viewModel.withdrawLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Shows the server's msg, or the default success text when msg is null. It then
                // reloads the balance, posts the event and opens the withdraw history.
                toast(it.response?.msg ?: getString(R.string.withdraw_success))
                viewModel.refreshBalance()
                RxBus.post(BalanceChangeEvent())
                MemberWithdrawListActivity.member(this@BalanceOperationActivity)
            }
            // Any result after START, success or failure, reloads the config, so limits, bindings
            // and withdrawToken are fresh before the next withdrawal.
            if (it.status != HttpResponseStatus.Status.START){
                viewModel.memberWithdrawConfig()
            }
        }
        viewModel.weChatBindSubscribe().observe(this) {
            if (it.success) {
                viewModel.bindWeChat(it.code)
            }
        }
        // A successful WeChat bind reloads the config, which then shows WeChat as bound with its
        // account name.
        viewModel.bindWeChatLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                viewModel.memberWithdrawConfig()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the config only after an Alipay bind that returned RESULT_OK and a non-empty
        // "data" extra. A cancel or an empty extra leaves the state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeBind && !data?.getStringExtra("data")
                    .isNullOrEmpty()) {
                viewModel.memberWithdrawConfig()
            }
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so that no bus event reaches refreshBalance after the
        // activity is torn down.
        balanceChangeDisposable?.dispose()
        super.onDestroy()
    }

}
