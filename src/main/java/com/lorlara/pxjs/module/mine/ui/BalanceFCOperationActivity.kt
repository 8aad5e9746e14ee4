/*
 * Runs the balance withdrawal screen: the user enters an amount, picks one of two payout options
 * and confirms in a popup before the view model is asked to withdraw. initData fills the static
 * labels, selects the Alipay option and requests the withdrawal config. The observers in
 * initViewModel apply balance, config, withdraw and WeChat bind results to the views. The
 * listeners in initUI read the latest LiveData values when they fire. The config observer stores
 * serviceRatio for the text watcher's fee line, and confirm does nothing until a config value has
 * loaded.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus.Status
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.ui.MemberFCWithdrawListActivity
import com.lorlara.pxjs.module.member.ui.MemberWithdrawListActivity
import com.lorlara.pxjs.module.mine.vm.BalanceViewModel
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.ui.OnItemClickListener
import com.lorlara.pxjs.module.order.ui.SimplePopupWindow
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.TextWatcherWrapper
import com.lorlara.pxjs.utils.ThirdLoginUtils

import java.math.BigDecimal

class BalanceFCOperationActivity : ViewModelActivity<BalanceViewModel>() {

    /**
     * Request code for the Alipay bind screen; onActivityResult reloads the config only for
     * results carrying this code.
     */
    private val requestCodeBind = 1090

    override fun getLayoutResId(): Int {
        return R.layout.activity_balance_opration
    }

    override fun setViewModel(): BalanceViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BalanceViewModel::class.java)

    override fun statusTitleBar(): View {
        return findViewById(R.id.titleBalanceOperation)
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the balance each time the screen becomes visible, including on return from the
        // bind or withdraw-list screens.
        viewModel.refreshBalance(true)
    }

    override fun initUI() {
        // Shows the price passed by startWithdraw until the balance observer replaces it with the
        // server value.
        val price:String = intent.getStringExtra("price").toString()
        findViewById<TextView>(R.id.tvBalanceAmount).text = SpanUtil.setMoneySymbol(price)
        // The two options are kept mutually exclusive through isSelected, and the confirm flow
        // reads that flag to pick the popup text and the withdraw type.
        findViewById<LinearLayout>(R.id.viewAliPay).setOnClickListener {
            findViewById<LinearLayout>(R.id.viewAliPay).isSelected = true
            findViewById<LinearLayout>(R.id.viewWxPay).isSelected = false
        }
        findViewById<LinearLayout>(R.id.viewWxPay).setOnClickListener {
            findViewById<LinearLayout>(R.id.viewAliPay).isSelected = false
            findViewById<LinearLayout>(R.id.viewWxPay).isSelected = true
        }
        // Edits the field's Editable in place, so the user sees the trimmed or capped value right
        // away.
        findViewById<ClearEditText>(R.id.etBalanceAmount).addTextChangedListener(TextWatcherWrapper { editable ->
            if (!editable.isNullOrEmpty()) {
                // keep at most two decimal places
                if (editable.contains('.')) {
                    val index = editable.indexOf('.')
                    // A leading dot gets a zero, so ".5" becomes "0.5" and parses as a number
                    // below.
                    if (index == 0) {
                        editable.insert(0, "0")
                    } else if (index < editable.lastIndex - 2) {
                        editable.delete(index + 3, editable.length)
                    }
                }
                // cap the amount at the current balance
                viewModel.balanceLiveData.value?.response?.data?.userInfo?.also {
                    // Skipped while the balance has not loaded, so typed amounts are uncapped
                    // until then.
                    val money = ConfigManager.toBigDecimal(it.money)
                    // An amount above the balance is replaced by the balance's plain string, e.g.
                    // 60 typed against a balance of 50.
                    if (BigDecimal(editable.toString()).compareTo(money) > 0) {
                        editable.replace(0, editable.length, money.toPlainString())
                        // Moves the cursor to the end, because the replacement changes the text
                        // length.
                        findViewById<ClearEditText>(R.id.etBalanceAmount).setSelection(
                            findViewById<ClearEditText>(R.id.etBalanceAmount).text?.length ?: 0
                        )
                    }
                }
                // The fee is serviceRatio percent of the amount, in doubles: ratio "2" and amount
                // "150" give 2 / 100 × 150 = 3.0 before deFormat formats it.
                val value = ConfigManager.toBigDecimal(serviceRatio).toDouble() / ConfigManager.toBigDecimal("100").toDouble() * ConfigManager.toBigDecimal(editable.toString()).toDouble()
                findViewById<TextView>(R.id.tv_service_ratio).text ="手续费：${ConfigManager.deFormat(value.toString())} 元"
            }
        })

        // Checks run in order: non-empty amount, loaded config, withdrawal open, minimum, maximum
        // and bound account; the first failure toasts and stops.
        findViewById<TextView>(R.id.btnBalanceConfirm).setOnClickListener {
            if (findViewById<ClearEditText>(R.id.etBalanceAmount).text.isNullOrEmpty()) {
                toast(getString(R.string.money_invalid))
                return@setOnClickListener
            }
            val amount: String =
                findViewById<ClearEditText>(R.id.etBalanceAmount).text.toString()
            // With no config loaded, the elvis return ends the click silently.
            viewModel.withdrawConfigLiveData.value?.response?.data?.also { data ->
                if (data.canWithdraw != "1") {
                    toast(getString(R.string.withdraw_close))
                    return@setOnClickListener
                }
                val moneyAmount = amount.toBigDecimal()
                val minLimit = data.minWithdrawAmount.toBigDecimal()
                // A limit of zero or less means no minimum: with a minimum of 10, an amount of 5
                // is refused, while a minimum of 0 lets any amount through.
                if (minLimit > BigDecimal(0) && minLimit > moneyAmount) {
                    toast(
                        String.format(
                            getString(R.string.withdraw_too_small),
                            data.minWithdrawAmount
                        )
                    )
                    return@setOnClickListener
                }
                val maxLimit = data.maxWithdrawAmount.toBigDecimal()
                // Works the same way as the minimum; a maximum of 0 disables the upper check.
                if (maxLimit > BigDecimal(0) && maxLimit < moneyAmount) {
                    toast(
                        String.format(
                            getString(R.string.withdraw_too_large),
                            data.maxWithdrawAmount
                        )
                    )
                    return@setOnClickListener
                }
            } ?: return@setOnClickListener

            // the selected withdraw method has no bound account yet
            if ((findViewById<LinearLayout>(R.id.viewAliPay).isSelected && viewModel.withdrawConfigLiveData.value?.response?.data?.isBindAliPay == false)|| (findViewById<LinearLayout>(R.id.viewWxPay).isSelected && viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat == false)) {
                // Blocks withdrawing to an option whose account is not bound yet; the bind links
                // below handle binding.
                toast(getString(R.string.bind_hint))
                return@setOnClickListener
            }
            // The popup's confirm callback captures this config's withdrawToken, so the token sent
            // is the one loaded when the popup was built.
            viewModel.withdrawConfigLiveData.value?.response?.data?.also { data ->
                SimplePopupWindow(this)
                    .setTitle(if (findViewById<LinearLayout>(R.id.viewAliPay).isSelected) getString(R.string.withdraw_ali_hint) else getString(
                        R.string.withdraw_wx_hint
                    )
                    )
                    .setContent( if (findViewById<LinearLayout>(R.id.viewAliPay).isSelected) getString(R.string.withdraw_ali_hint_content) else getString(
                        R.string.withdraw_wx_hint_content
                    ))
                    .setConfirmCallback(object : OnItemClickListener {
                        override fun onClick(popupWindow: SimplePopupWindow) {
                            // Normalizes the amount through BigDecimal, so "12." is sent as "12".
                            viewModel.withdraw(amount.toBigDecimal().toPlainString(),if (findViewById<LinearLayout>(R.id.viewAliPay).isSelected) OrderPayEntity.TYPE_ALIPAY else OrderPayEntity.TYPE_WECHAT,data.withdrawToken)
                            popupWindow.dismiss()
                        }
                    }).showPopupWindow()
            }
        }
        // Only starts binding when unbound; the result returns through onActivityResult with
        // requestCodeBind.
        findViewById<TextView>(R.id.tvBindingAliPay).setOnClickListener {
            if (viewModel.withdrawConfigLiveData.value?.response?.data?.isBindAliPay == false){
                BindAliPayActivity.bind(this,requestCodeBind)
            }
        }
        findViewById<TextView>(R.id.tvBindingWeChat).setOnClickListener {
            if (viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat == false){
                // The WeChat login result comes back through weChatBindSubscribe in initViewModel,
                // not through onActivityResult.
                ThirdLoginUtils.wxLogin(this)
            }
        }
    }

    /**
     * Runs the config request last, after the labels are set and Alipay is preselected.
     */
    override fun initData() {
        findViewById<TitleBar>(R.id.titleBalanceOperation).apply {
            setTitleTextContent("余额提现")
            showRight(true)
            setRightTextContent(getString(R.string.withdraw_history)).setRightClickListener {
                startActivity(
                    Intent(
                        this@BalanceFCOperationActivity,
                        MemberFCWithdrawListActivity::class.java
                    )
                )
            }
        }
        findViewById<TextView>(R.id.tvBalanceAmountStr).text = "余额提现"
        findViewById<TextView>(R.id.tvBalanceAmountOperationStr).text =
            getString(R.string.withdraw_amount)
        findViewById<ClearEditText>(R.id.etBalanceAmount).hint = getString(R.string.withdraw_amount_hint)
        findViewById<TextView>(R.id.tvBalanceOperationStr).text =
            getString(R.string.select_withdraw_type)
        findViewById<TextView>(R.id.tvBalanceAli).text = getString(R.string.ali_withdraw)
        findViewById<TextView>(R.id.tvBalanceWx).text = getString(R.string.wx_withdraw)
        findViewById<TextView>(R.id.btnBalanceConfirm).text = getString(R.string.confirm_withdraw)
        // Alipay is the default choice, so confirm always has a selected option.
        findViewById<LinearLayout>(R.id.viewAliPay).isSelected = true
        viewModel.withdrawConfig()
    }

    override fun initViewModel() {
        // Replaces the header amount with the server balance once a refresh succeeds.
        viewModel.balanceLiveData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == Status.SUCCESS){
                it?.response?.data?.userInfo?.apply {
                    findViewById<TextView>(R.id.tvBalanceAmount).text = SpanUtil.setMoneySymbol(this.money)
                }
            }
        })
        // On success, refreshes the balance, notifies other screens through BalanceChangeEvent and
        // opens the recharge list; on failure, toasts the pay description.
        viewModel.payResultSubscribe().observe(this,Observer {
            if (it.paySuccess){
                toast(getString(R.string.pay_success))
                viewModel.refreshBalance()
                RxBus.post(BalanceChangeEvent())
                MemberWithdrawListActivity.recharge(this)
            }else{
                toast(it.payDesc)
            }
        })
        // If withdrawal is closed, disables the field and the button. If it is open, stores the
        // fee ratio, shows the minimum in the hint and shows account names for bound options.
        viewModel.withdrawConfigLiveData.observe(this, Observer {
           handlerResponseStatus(it.status,it.statusTip)
            if (it.status == Status.SUCCESS){
                it?.response?.data?.apply {
                    if (canWithdraw != "1"){
                        findViewById<ClearEditText>(R.id.etBalanceAmount).isEnabled = false
                        findViewById<TextView>(R.id.btnBalanceConfirm).isEnabled = false
                        toast(getString(R.string.withdraw_close))
                    }else{
                        this@BalanceFCOperationActivity.serviceRatio = serviceRatio

                        findViewById<ClearEditText>(R.id.etBalanceAmount).hint = String.format(
                            getString(R.string.withdraw_hint),
                            minWithdrawAmount
                        )

                        if (isBindAliPay){
                            findViewById<ImageView>(R.id.ivAliPay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvBindingAliPay).text = aliPayAccount
                            findViewById<TextView>(R.id.tvBindingAliPay).setTextColor(ContextCompat.getColor(this@BalanceFCOperationActivity,R.color.colorDefaultText))
                        }
                        // The binding labels are shown for both options, bound or not, so unbound
                        // ones stay tappable for binding.
                        findViewById<TextView>(R.id.tvBindingAliPay).visibility = View.VISIBLE
                        if (isBindWeChat){
                            findViewById<ImageView>(R.id.ivWeChat).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvBindingWeChat).text = weChatAccount
                            findViewById<TextView>(R.id.tvBindingWeChat).setTextColor(
                               ContextCompat.getColor(this@BalanceFCOperationActivity,R.color.colorDefaultText)
                            )
                        }
                        findViewById<TextView>(R.id.tvBindingWeChat).visibility = View.VISIBLE
                    }
                }
            }
        })

        viewModel.withdrawLiveData.observe(this, Observer {
           handlerResponseStatus(it.status,it.statusTip)
            if (it.status == Status.SUCCESS){
                // Prefers the server's message and falls back to the local success text.
                toast(it.response?.msg?:getString(R.string.withdraw_success))
                viewModel.refreshBalance()
                RxBus.post(BalanceChangeEvent())
                MemberWithdrawListActivity.user(this)
            }
            // Any settled result, success or failure, reloads the config, so the next attempt uses
            // a freshly loaded withdrawToken and bind state.
            if (it.status != Status.START){
                viewModel.withdrawConfig()
            }
        })
        // A successful WeChat login passes its code to bindWeChat, and a successful bind reloads
        // the config so the account shows as bound.
        viewModel.weChatBindSubscribe().observe(this, Observer {
            if (it.success){
                viewModel.bindWeChat(it.code)
            }
        })
        viewModel.bindWeChatLiveData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == Status.SUCCESS){
                viewModel.withdrawConfig()
            }
        })

    }

    /**
     * Starts at "0" so the fee line reads zero before the config arrives.
     */
    var serviceRatio:String ="0"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeBind){
            val bindModel = data?.getStringExtra("data")
            // Reloads the config only when the bind screen returned a non-empty "data" extra.
            if (!bindModel.isNullOrEmpty()){
                viewModel.withdrawConfig()
            }
        }
    }

    companion object {
        /**
         * Entry point; price is the balance text shown before the first refresh completes.
         */
        fun startWithdraw(activity: Activity, price:String) {
            val intent = Intent(activity, BalanceFCOperationActivity::class.java)
            intent.putExtra("price",price)
            activity.startActivity(intent)
        }
    }
}
