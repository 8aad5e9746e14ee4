/*
 * Shows a payment page from the HTML in the "data" extra and polls the order's payment status for
 * "order_sn" every two seconds. initUI starts the poll and onDestroy disposes it. The observer on
 * forPayStatusLiveData only hides the loading view, so a result, even a successful one, never
 * stops polling or leaves the screen.
 */
package com.lorlara.pxjs.module.order.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.raltazo.mvvm.ext.init
import com.raltazo.mvvm.ext.util.logd
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.vm.OrderViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.ac_web_pay_h5.*

import java.util.concurrent.TimeUnit

class WebH5PayActivity : ViewModelActivity<OrderViewModel>() {
    private var timer: Disposable? = null
    var type = 1
    override fun setViewModel(): OrderViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            OrderViewModel::class.java
        )

    override fun initUI() {
        super.initUI()
        // When the extra is absent this gives 0, which replaces the initial 1.
        type = intent.getIntExtra("type", 0)
        val html = intent.getStringExtra("data") ?: ""
        val orderSn = intent.getStringExtra("order_sn") ?: ""
        timer = startTimer(orderSn)
        webview.init()
        html.logd("--------")
        html.split("location.href")
        webview.loadData(html, "text/html", "utf-8")
    }

    fun getTimer(): Disposable? {
        return timer
    }

    fun setTimer(timer: Disposable?) {
        this.timer = timer
    }

    fun startTimer(orderSn: String): Disposable {
        // With an initial delay of 0, the first poll fires at once and then every 2 s (0 s, 2 s, 4
        // s...). Ticks that arrive while the subscriber is busy are dropped instead of queued.
        // Because of observeOn, each forPayStatus call is made on the main thread.
        return Flowable.interval(0, 2, TimeUnit.SECONDS).repeat().retry().onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
            }
            .subscribe {
                // The token is read again on every tick, so a token that changes during polling is
                // picked up by the next request.
                viewModel.forPayStatus(AccountManager.token, orderSn)
            }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.forPayStatusLiveData.observe(this, Observer {
            hideLoadingView()
        })
    }

    override fun getLayoutResId(): Int = R.layout.ac_web_pay_h5

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this dispose, the interval would keep calling the view model after the activity
        // is gone.
        timer?.dispose()
        hideLoadingView()
    }
}
