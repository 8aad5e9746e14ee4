/*
 * ViewModel base that turns RxBus events into LiveData. Each xxxSubscribe() method subscribes to
 * one event class on the bus, moves delivery to the main thread, writes each event into its own
 * private MutableLiveData and returns that LiveData for the view to observe. Every such
 * subscription is added to dispose, which onCleared() disposes. baseLiveData is a public holder
 * for HttpResponse<BaseResponse> results.
 */
package com.lorlara.lib.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.utils.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val baseLiveData = MutableLiveData<HttpResponse<BaseResponse>>()


    @JvmField
    protected val dispose = CompositeDisposable()

    protected fun getDispose() = dispose

    public override fun onCleared() {
        // Disposing ends every bus subscription added by the subscribe methods; once the composite
        // is disposed, any disposable added to it later is disposed immediately.
        if (dispose.size() > 0 && !dispose.isDisposed) dispose.dispose()
    }

    private val loginStatusLiveData = MutableLiveData<LoginTokenInvalidEvent>()
    /**
     * Each call adds another bus subscription to dispose but returns the same LiveData instance.
     */
    fun loginStatusSubscribe() : MutableLiveData<LoginTokenInvalidEvent> {
        val disposable = RxBus.toObservable(LoginTokenInvalidEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                // Setting value must happen on the main thread, which observeOn(mainThread())
                // provides; LiveData keeps only the latest event, so an observer attached later
                // still receives the last one.
                loginStatusLiveData.value = it
            }, {
                // An error terminates this subscription after logging, so later events of this
                // type are no longer delivered.
                it.printStackTrace()
            })
        dispose.add(disposable)
        return loginStatusLiveData
    }

    private val accountChangeLiveData = MutableLiveData<AccountChangeEvent>()
    fun accountChangeSubscribe() : MutableLiveData<AccountChangeEvent> {
        val disposable = RxBus.toObservable(AccountChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                accountChangeLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return accountChangeLiveData
    }

    private val balanceChangeLiveData = MutableLiveData<BalanceChangeEvent>()
    fun balanceChangeSubscribe() : MutableLiveData<BalanceChangeEvent> {
        val disposable = RxBus.toObservable(BalanceChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                balanceChangeLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return balanceChangeLiveData
    }

    private val userInfoChangeLiveData = MutableLiveData<UserInfoChangeEvent>()
    fun userInfoChangeSubscribe() : MutableLiveData<UserInfoChangeEvent> {
        val disposable = RxBus.toObservable(UserInfoChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                userInfoChangeLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return userInfoChangeLiveData
    }

    private val cartChangeLiveData = MutableLiveData<CartChangeEvent>()
    fun cartChangeSubscribe() : MutableLiveData<CartChangeEvent> {
        val disposable = RxBus.toObservable(CartChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                cartChangeLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return cartChangeLiveData
    }

    private val memberStatusChangeLiveData = MutableLiveData<MemberStatusChangeEvent>()
    fun memberStatusChangeSubscribe() : MutableLiveData<MemberStatusChangeEvent> {
        val disposable = RxBus.toObservable(MemberStatusChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                memberStatusChangeLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return memberStatusChangeLiveData
    }

    private val logoutLiveData = MutableLiveData<LogoutEvent>()
    fun logoutSubscribe() : MutableLiveData<LogoutEvent> {
        val disposable = RxBus.toObservable(LogoutEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                logoutLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return logoutLiveData
    }

}
