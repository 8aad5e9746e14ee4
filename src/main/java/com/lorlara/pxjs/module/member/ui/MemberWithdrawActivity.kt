/*
 * Runs the member balance withdrawal screen, paying out to a bound Alipay or WeChat account.
 * initData asks BalanceViewModel for the withdraw config, and initViewModel fills the hint and
 * account rows when withdrawConfigLiveData answers. The text watcher and the submit button both
 * read the latest value held in that LiveData, so they skip their checks until a config has
 * loaded. A withdrawal goes through amount, limit and binding checks, then a confirm popup, then
 * memberWithdraw. Each bind or withdraw result that finishes reloads the config, so the limits,
 * balance and bound accounts stay current.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.ui.BindAliPayActivity
import com.lorlara.pxjs.module.mine.vm.BalanceViewModel
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.ui.SimplePopupWindow
import com.lorlara.pxjs.utils.TextWatcherWrapper
import com.lorlara.pxjs.utils.ThirdLoginUtils
import kotlinx.android.synthetic.main.activity_member_withdraw.*
import java.math.BigDecimal
import java.math.RoundingMode

class MemberWithdrawActivity : ViewModelActivity<BalanceViewModel>() {

    /**
     * Used to start BindAliPayActivity and matched again in onActivityResult, so the two values
     * must stay equal.
     */
    private val requestCodeBind = 1090

    private val layoutResId: Int = R.layout.activity_member_withdraw

    override fun setViewModel(): BalanceViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(BalanceViewModel::class.java)
    override fun getLayoutResId(): Int = layoutResId
    override fun statusTitleBar(): View = titleBar

    override fun initUI() {
        titleBar.setRightClickListener {
            MemberWithdrawListActivity.member(this)
        }
        // The watcher edits the Editable in place, and each insert, delete or replace fires it
        // again. For example, "12.3456" has '.' at index 2 and lastIndex 6; since 2 < 4, the text
        // from index 5 is deleted, leaving "12.34", and ".5" becomes "0.5".
        etBalance.addTextChangedListener(TextWatcherWrapper() {
            if (!it.isNullOrEmpty()) {
                // Prefix a leading '.' with "0" and keep at most two decimal places
                if (it.contains('.')) {
                    val index = it.indexOf('.')
                    if (index == 0) {
                        it.insert(0, "0")
                    } else if (index < it.lastIndex - 2) {
                        it.delete(index + 3, it.length)
                    }
                }
                // money is the cap on what can be entered; with no config loaded, this block is
                // skipped and the expected amount is not updated.
                viewModel.withdrawConfigLiveData.value?.response?.data?.run {
                    val forecastWithdrawAmountMax = BigDecimal(money)
                    val editMoney = BigDecimal(it.toString())
                    // For example, with money "100", typing "150" turns the text into "100", moves
                    // the cursor to the end and shows 100 as the expected amount, without applying
                    // serviceRatio.
                    if (editMoney > forecastWithdrawAmountMax) {
                        it.replace(0, it.length, forecastWithdrawAmountMax.toPlainString())
                        etBalance.setSelection(etBalance.text?.length ?: 0)
                        tvBalanceExpect.text =
                            getString(R.string.except_format, forecastWithdrawAmountMax.toPlainString())
                    } else {
                        // Below the cap, the expected amount is the entry minus the service share,
                        // worked out by calculateExceptWithdraw.
                        val exceptWithdraw = calculateExceptWithdraw(it.toString(), serviceRatio)
                        tvBalanceExpect.text = getString(R.string.except_format, exceptWithdraw)
                    }
                }
            } else {
                tvBalanceExpect.text = getString(R.string.except_format, "0")
            }
        })
        tvBindingAliPay.setOnClickListener {
            viewModel.withdrawConfigLiveData.value?.response?.data?.let {
                // Alipay binding opens only when the account is not yet bound; the result returns
                // through onActivityResult with requestCodeBind.
                if (!it.isBindAliPay) {
                    BindAliPayActivity.bind(this, requestCodeBind)
                }
            }
        }
        tvBindingWeChat.setOnClickListener {
            viewModel.withdrawConfigLiveData.value?.response?.data?.let {
                if (!it.isBindWeChat) {
                    // The authorization code from this login comes back through
                    // weChatBindSubscribe, observed in initViewModel.
                    ThirdLoginUtils.wxLogin(this)
                }
            }
        }
        viewAliPay.setOnClickListener {
            // Because of "!= false", a null value (config not loaded) also lets the switch happen,
            // so it is blocked only when a loaded config reports isBindWeChat false. Both rows
            // test this same flag.
            if (viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat != false) {
                viewAliPay.isSelected = true
                viewWxPay.isSelected = false
            }
        }
        viewWxPay.setOnClickListener {
            if (viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat != false) {
                viewAliPay.isSelected = false
                viewWxPay.isSelected = true
            }
        }
        btnAddAddress.setOnClickListener {
            // This check runs before the config is read, so an empty amount gets this toast even
            // when no config has loaded.
            if (etBalance.text.isNullOrEmpty()) {
                toast(getString(R.string.money_invalid))
                return@setOnClickListener
            }
            viewModel.withdrawConfigLiveData.value?.response?.data?.run {
                // Withdrawal is allowed only when canWithdraw is exactly the string "1".
                if (canWithdraw != "1") {
                    toast(getString(R.string.withdraw_close))
                    return@setOnClickListener
                }
                val withdrawAmount = etBalance.text.toString()
                val withdrawAmountBigDecimal = BigDecimal(withdrawAmount)
                val forecastWithdrawAmountMin = BigDecimal(minWithdrawAmount)
                // A limit of zero or less means there is no bound on that side. For example, with
                // min "10", entering "5" shows withdraw_too_small formatted with "10"; with max
                // "0", no upper check is made.
                if (forecastWithdrawAmountMin > BigDecimal(0) && forecastWithdrawAmountMin > withdrawAmountBigDecimal) {
                    val withdrawTooSmall = getString(R.string.withdraw_too_small)
                    toast(String.format(withdrawTooSmall, minWithdrawAmount))
                    return@setOnClickListener
                }
                val forecastWithdrawAmountMax = BigDecimal(maxWithdrawAmount)
                if (forecastWithdrawAmountMax > BigDecimal(0) && forecastWithdrawAmountMax < withdrawAmountBigDecimal) {
                    val withdrawTooLarge = getString(R.string.withdraw_too_large)
                    toast(String.format(withdrawTooLarge, maxWithdrawAmount))
                    return@setOnClickListener
                }
                // The selected payout account has to be bound first
                if ((viewAliPay.isSelected && viewModel.withdrawConfigLiveData.value?.response?.data?.isBindAliPay == false)
                    || (viewWxPay.isSelected && viewModel.withdrawConfigLiveData.value?.response?.data?.isBindWeChat == false)
                ) {
                    toast(getString(R.string.bind_hint))
                    return@setOnClickListener
                }
                // The popup's title and content follow whichever payout row is selected at the
                // moment of the click.
                SimplePopupWindow(this@MemberWithdrawActivity)
                    .setTitle(
                        getString(
                            if (viewAliPay.isSelected)
                                R.string.withdraw_ali_hint
                            else
                                R.string.withdraw_wx_hint
                        )
                    )
                    .setContent(
                        getString(
                            if (viewAliPay.isSelected)
                                R.string.withdraw_ali_hint_content
                            else R.string.withdraw_wx_hint_content
                        )
                    )
                    .setConfirmCallback {
                        // Sends the amount as it was when the button was clicked, the type of the
                        // selected row as read when confirming, and the withdrawToken from the
                        // config loaded at that time; the popup is then dismissed.
                        viewModel.memberWithdraw(
                            withdrawAmountBigDecimal.toPlainString(),
                            if (viewAliPay.isSelected)
                                OrderPayEntity.TYPE_ALIPAY
                            else
                                OrderPayEntity.TYPE_WECHAT,
                            withdrawToken
                        )
                        it.dismiss()
                    }
                    .showPopupWindow()
            }
        }
    }

    /**
     * Alipay is selected by default, and the expected amount shows "0" until input arrives.
     */
    override fun initData() {
        viewModel.memberWithdrawConfig()
        viewAliPay.isSelected = true
        tvBalanceExpect.text = getString(R.string.except_format, "0")
    }

    override fun initViewModel() {
        // handlerResponseStatus is called for every status; the rows are filled only on SUCCESS. A
        // closed withdrawal disables the input and the button, and neither is enabled again here.
        viewModel.withdrawConfigLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.run {
                    if (canWithdraw != "1") {
                        etBalance.isEnabled = false
                        btnAddAddress.isEnabled = false
                        toast(getString(R.string.withdraw_close))
                    } else {
                        etBalance.hint = String.format(
                            getString(R.string.member_withdraw_hint),
                            money
                        )
                        // A bound account shows its name in the default text color; both account
                        // rows are made visible whether bound or not.
                        if (isBindAliPay) {
                            ivAliPay.visibility = View.VISIBLE
                            tvBindingAliPay.text = aliPayAccount
                            tvBindingAliPay.setTextColor(ContextCompat.getColor(this@MemberWithdrawActivity, R.color.colorDefaultText))
                        }
                        tvBindingAliPay.visibility = View.VISIBLE
                        if (isBindWeChat) {
                            ivWeChat.visibility = View.VISIBLE
                            tvBindingWeChat.text = weChatAccount
                            tvBindingWeChat.setTextColor(ContextCompat.getColor(this@MemberWithdrawActivity, R.color.colorDefaultText))
                        }
                        tvBindingWeChat.visibility = View.VISIBLE
                    }
                }
            }
        }
        // On success, shows the server message or a default one, refreshes the balance and posts
        // BalanceChangeEvent on RxBus for other subscribers. Any status other than START, failure
        // included, reloads the config.
        viewModel.withdrawLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(it.response?.msg ?: getString(R.string.withdraw_success))
                viewModel.refreshBalance()
                RxBus.post(BalanceChangeEvent())
            }
            if (it.status != HttpResponseStatus.Status.START) {
                viewModel.memberWithdrawConfig()
            }
        }
        // Only a successful WeChat authorization sends its code to bindWeChat; bindWeChatLiveData
        // then reloads the config once the bind succeeds.
        viewModel.weChatBindSubscribe().observe(this) {
            if (it.success) {
                viewModel.bindWeChat(it.code)
            }
        }
        viewModel.bindWeChatLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                viewModel.memberWithdrawConfig()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The config is reloaded only for RESULT_OK on the bind request carrying a non-empty
        // "data" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeBind) {
            data?.getStringExtra("data")?.let {
                if (it.isNotEmpty()) {
                    viewModel.memberWithdrawConfig()
                }
            }
        }
    }

    private fun calculateExceptWithdraw(origin: String, ratio: String): String {
        // ratio is read as a whole-number percent kept as a service charge, so the payout factor
        // is (100 - ratio) / 100. For example, "5" gives 0.95, and origin "100" then yields
        // "95.00"; origin "10.01" with ratio "3" gives 9.7097, rounded to "9.71".
        val doubleRatio = (100 - ratio.toInt()) / 100.0
        // BigDecimal.valueOf takes the factor's decimal form, not its binary value, so setScale
        // rounds the amount to two decimal places truly half up.
        return BigDecimal(origin).multiply(BigDecimal.valueOf(doubleRatio))
            .setScale(2, RoundingMode.HALF_UP)
            .toPlainString()
    }

}
