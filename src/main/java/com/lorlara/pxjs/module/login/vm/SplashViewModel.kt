/*
 * Holds the splash screen's state. It asks LoginManager for the splash ad and for config data, and
 * a ViewModelSubscribeListener feeds each result into its own LiveData. It also runs a countdown
 * that posts on the main thread. Each subscription is added to the inherited dispose collection.
 */
package com.lorlara.pxjs.module.login.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.login.entity.SplashAdResponse
import com.lorlara.pxjs.module.login.model.LoginManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SplashViewModel(application: Application) : BaseViewModel(application) {

    private val manager = LoginManager()

    val splashAdLiveData = MutableLiveData<HttpResponse<SplashAdResponse>>()

    val configLiveData = MutableLiveData<HttpResponse<ConfigResponse>>()

    val countDownLiveData = MutableLiveData<Long>()

    fun splash() {
        val dispose = manager.splashAd(AccountManager.token, ViewModelSubscribeListener(splashAdLiveData))
        this.dispose.add(dispose)
    }

    fun getConfig() {
        val dispose = manager.config(ViewModelSubscribeListener(configLiveData))
        this.dispose.add(dispose)
    }

    /**
     * Emits time + 1 values, one second apart. With the default 3, the first tick comes after one
     * second and posts 3, then 2, 1 and 0, so 0 marks the end.
     */
    fun startCountDown(time: Long = 3L) {
        val dispose = Observable.interval(1L, TimeUnit.SECONDS)
            .take(1L + time)
            .map { time - it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                countDownLiveData.value = it
            }, {
                it.printStackTrace()
            })
        this.dispose.add(dispose)
    }
}
