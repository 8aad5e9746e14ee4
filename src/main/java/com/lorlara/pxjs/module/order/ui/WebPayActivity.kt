/*
 * Loads the payment HTML from the "data" extra into a JavaScript-enabled WebView, shows a loading
 * dialog for a few seconds, and polls the payment status of "order_sn" every two seconds. Once a
 * SUCCESS response with code 1 arrives, polling stops and type picks the next step. Types 0, 1 and
 * any value not otherwise listed show success and open a list screen before finishing. Types 3, 4
 * and 5 post member or bus events. onDestroy disposes the poll if no success ever came.
 */
package com.lorlara.pxjs.module.order.ui

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Handler
import android.webkit.WebViewClient

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SharedFlowBus
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.lib.widget.PayStatuesDialog
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.ui.MemberWithdrawListActivity
import com.lorlara.pxjs.module.order.ui.group.GroupOrderListActivity
import com.lorlara.pxjs.module.order.vm.OrderViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.ac_web_pay.*

import java.util.concurrent.TimeUnit

class WebPayActivity : ViewModelActivity<OrderViewModel>() {

    var type = 1
    var payType = 0
    private var timer: Disposable? = null

    /**
     * lazy means the dialog is built on first use in initUI, once the activity has a context.
     */
    val mDialog: PayStatuesDialog by lazy {
        PayStatuesDialog(this)
    }
    override fun setViewModel(): OrderViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            OrderViewModel::class.java
        )

    override fun initUI() {
        super.initUI()
        // The orientation request is left alone on API 26 and cleared on every other version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // A missing extra gives 0, not the initial 1. With 0, success leads to the order list.
        type = intent.getIntExtra("type", 0)
        payType = intent.getIntExtra("pay_type", 0)
        val orderSn = intent.getStringExtra("order_sn") ?: ""
        // isShowing is checked when the task is posted, not when it runs 200 ms later.
        if (!mDialog.isShowing) {
            Handler().postDelayed({
                mDialog.showLoading("请求支付中...")
            }, 200)
        }
        webview.settings.javaScriptEnabled = true
        webview.webViewClient = WebViewClient()
        val data = intent.getStringExtra("data") ?: ""
        webview.loadData(data, "text/html", "UTF-8")
        //轮询支付状态
        timer = startTimer(orderSn)
        // The dialog is cancelled after 5 s whatever the payment status is. Polling carries on
        // after that.
        Handler().postDelayed({
            mDialog.cancel()
        }, 5000)
    }

    /**
     * The timer is disposed after a successful payment or when the activity is destroyed; until
     * then polling goes on.
     */
    fun getTimer(): Disposable? {
        return timer
    }

    fun setTimer(timer: Disposable?) {
        this.timer = timer
    }

    fun startTimer(orderSn: String): Disposable {
        // Same schedule as WebH5PayActivity: the first request goes out at once, then one every 2
        // s. Ticks that would pile up are dropped.
        return Flowable.interval(0, 2, TimeUnit.SECONDS).repeat().retry().onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
            }
            .subscribe {
                viewModel.forPayStatus(AccountManager.token, orderSn)
            }
    }
    override fun initViewModel() {
        super.initViewModel()
        viewModel.forPayStatusLiveData.observe(this, Observer {
            hideLoadingView()
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // A null response is ignored. Any code other than 1 leaves the timer running,
                    // so the next tick asks again.
                    it.response?.run {
                        if (code == 1) {
                            // Disposing first keeps further ticks from repeating this branch. For
                            // example, type 3 sets fragmentChangeLiveData only once.
                            timer?.dispose()
                            when (type) {
                                0 -> {
                                    toast(getString(R.string.pay_success))
                                    // Opens the order list with 2 and closes this screen.
                                    OrderListActivity.open(this@WebPayActivity, 2)
                                    finish()
                                }
                                1 -> {
                                    // Balance listeners are told before the withdraw list opens.
                                    RxBus.post(BalanceChangeEvent())
                                    MemberWithdrawListActivity.recharge(this@WebPayActivity)
                                    finish()
                                }
                                // Types 3, 4 and 5 do not finish, so the activity stays open;
                                // polling stops after the first code-1 response.
                                3 -> {
                                    RxBus.post(MemberStatusChangeEvent())
                                    AccountManager.saveMemberStatus(true)
                                    viewModel.fragmentChangeLiveData.value = true
                                }
                                4 -> {
                                    // Sticky emission lets a collector that subscribes later still
                                    // receive 4.
                                    SharedFlowBus.withSticky<Int>().tryEmit(4)
                                }
                                5 -> {
                                    SharedFlowBus.withSticky<Int>().tryEmit(5)
                                }
                                else -> {
                                    ToastUtil.show("支付成功！")
                                    GroupOrderListActivity.open(this@WebPayActivity, 0)
                                    finish()
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.ac_web_pay

    override fun onDestroy() {
        // The poll is disposed before super.onDestroy, so no tick reaches the view model while the
        // activity is being torn down.
        timer?.dispose()
        super.onDestroy()
    }
}
