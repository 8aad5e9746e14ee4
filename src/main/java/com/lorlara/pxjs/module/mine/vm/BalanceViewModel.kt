/*
 * Backs the balance screens, covering paged balance history, recharge, withdrawal config and
 * submission, WeChat and Alipay binding, bank info, member data and fast payment confirmation.
 * Each is a MineManager call whose listener posts into a public LiveData, with the disposable kept
 * in getDispose(). It also bridges RxBus PayResult and ThirdLoginEvent events to LiveData on the
 * main thread. Some LiveData are shared: the plain and member withdraw calls both post to
 * withdrawLiveData, and both config calls post to withdrawConfigLiveData, so one observer serves
 * both variants.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.member.entity.MemberNewResponse
import com.lorlara.pxjs.module.mine.entity.BalanceListResponse
import com.lorlara.pxjs.module.mine.entity.UserCenterResponse
import com.lorlara.pxjs.module.mine.entity.WithdrawConfigResponse
import com.lorlara.pxjs.module.mine.model.MineManager
import com.lorlara.pxjs.module.order.entity.BaseEntry
import com.lorlara.pxjs.module.order.entity.OrderPayResponse
import com.lorlara.pxjs.module.order.entity.UserBankBean
import com.lorlara.pxjs.utils.PayResult
import com.lorlara.pxjs.utils.ThirdLoginEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap

/**
 * Description: 余额
 */
class BalanceViewModel(application: Application) : BaseViewModel(application) {
    private val manager = MineManager()

    /**
     * This private holder is exposed only through payResultSubscribe, and only RxBus PayResult
     * events fill it.
     */
    private val payResultLiveData = MutableLiveData<PayResult>()

    private val weChatResultLiveData = MutableLiveData<ThirdLoginEvent>()
    val balanceListLiveData = MutableLiveData<HttpResponse<BalanceListResponse>>()
    /**
     * Unlike the other calls, this one takes the token as a parameter; refreshBalance passes
     * AccountManager.getToken(). Starting from page 1, a 20-item reply sets hasMore true and
     * loadMore false and moves page to 2, and the next success then reports loadMore true.
     */
    fun balanceList(token: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<BalanceListResponse>(balanceListLiveData) {
            override fun onSuccess(resp: BalanceListResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) {
            page = 1
        }
        val disposable = manager.balanceList(token, page, numb, listener)
        getDispose().add(disposable)
    }

    val rechargeLiveData = MutableLiveData<HttpResponse<OrderPayResponse>>()
    /**
     * The map goes to MineManager as given, and no token from AccountManager is added here.
     */
    fun recharge(map: HashMap<String, String>) {
        val listener = ViewModelSubscribeListener(rechargeLiveData)
        val disposable = manager.recharge(map, listener)
        getDispose().add(disposable)
    }


    val withdrawConfigLiveData = MutableLiveData<HttpResponse<WithdrawConfigResponse>>()
    fun withdrawConfig() {
        val listener = ViewModelSubscribeListener(withdrawConfigLiveData)
        val disposable = manager.withdrawConfig(AccountManager.getToken(), listener)
        getDispose().add(disposable)
    }

    val withdrawLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    fun withdraw(money: String, type: String, withdrawToken: String) {
        val listener = ViewModelSubscribeListener(withdrawLiveData)
        val disposable = manager.withdraw(AccountManager.getToken(), money, type, withdrawToken, listener)
        getDispose().add(disposable)
    }

    val balanceLiveData = MutableLiveData<HttpResponse<UserCenterResponse>>()
    /**
     * With loadLog true, a successful balance fetch then reloads the history from page 1, so the
     * log is refreshed only when the balance request succeeds.
     */
    fun refreshBalance(loadLog: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<UserCenterResponse>(balanceLiveData) {
            override fun onSuccess(resp: UserCenterResponse) {
                super.onSuccess(resp)
                if (loadLog) {
                    balanceList(AccountManager.getToken(), true)
                }
            }
        }
        val disposable = manager.userCenter(AccountManager.getToken(), listener)
        getDispose().add(disposable)
    }

    val bindWeChatLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    fun bindWeChat(code: String) {
        val listener = ViewModelSubscribeListener(bindWeChatLiveData)
        val disposable = manager.bindWeChat(AccountManager.getToken(), code, listener)
        getDispose().add(disposable)
    }

    val bindAliPayLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    fun bindAliPay(name: String, account: String) {
        val listener = ViewModelSubscribeListener(bindAliPayLiveData)
        val disposable = manager.bindAliPay(AccountManager.getToken(), name, account, listener)
        getDispose().add(disposable)
    }

    /**
     * This is the page size for balanceList; it is a var, but nothing in this class changes it.
     */
    private var numb = 20
    var page: Int = 1
        private set

    val userBankLiveData = MutableLiveData<HttpResponse<UserBankBean>>()
    /**
     * Returns the same LiveData it posts to, so a caller can start the request and observe it in
     * one expression. Repeated calls send more requests but reuse the one LiveData.
     */
    fun userBank(): MutableLiveData<HttpResponse<UserBankBean>> {
        val listener = ViewModelSubscribeListener(userBankLiveData)
        val disposable = manager.userBank(listener)
        getDispose().add(disposable)
        return userBankLiveData
    }

    val memberNewLiveData = MutableLiveData<HttpResponse<MemberNewResponse>>()
    fun memberNew() {
        val listener = ViewModelSubscribeListener(memberNewLiveData)
        val disposable = manager.memberNew(AccountManager.getToken(), listener)
        getDispose().add(disposable)
    }

    /**
     * Results go to withdrawLiveData, the same LiveData as withdraw, so the member and plain
     * withdrawals share one observer.
     */
    fun memberWithdraw(money: String, type: String, withdrawToken: String) {
        val listener = ViewModelSubscribeListener(withdrawLiveData)
        val disposable = manager.memberWithdraw(AccountManager.getToken(), money, type, withdrawToken, listener)
        getDispose().add(disposable)
    }

    fun memberWithdrawConfig() {
        val disposable = manager.memberWithdrawConfig(AccountManager.getToken(), ViewModelSubscribeListener(withdrawConfigLiveData))
        getDispose().add(disposable)
    }
    val fastConfirmLiveData = MutableLiveData<HttpResponse<BaseEntry<Any>>>()
    fun fastConfirm(paysn: String, mobile_verify_code: String, out_trade_no: String): MutableLiveData<HttpResponse<BaseEntry<Any>>> {
        val listener = ViewModelSubscribeListener(fastConfirmLiveData)
        val disposable = manager.fastConfirm(paysn, mobile_verify_code, out_trade_no, listener)
        getDispose().add(disposable)
        return fastConfirmLiveData
    }

    fun payResultSubscribe(): MutableLiveData<PayResult> {
        // Each call opens another RxBus subscription, kept in getDispose(), and all of them write
        // to the same payResultLiveData. Events are moved to the main thread because the LiveData
        // value setter must run there.
        val disposable = RxBus.toObservable(PayResult::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                payResultLiveData.value = it
            }, {
                it.printStackTrace()
                // An error from the bus becomes a failed PayResult carrying the exception message,
                // or an empty string when it has none. Under RxJava the subscription ends after
                // that error.
                payResultLiveData.value = PayResult(false, it.message ?: "")
            })
        getDispose().add(disposable)
        return payResultLiveData

    }

    fun weChatBindSubscribe(): MutableLiveData<ThirdLoginEvent> {
        val disposable = RxBus.toObservable(ThirdLoginEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    weChatResultLiveData.value = it
                }, {
                    // Errors are only printed, so weChatResultLiveData keeps its last value, and
                    // the stream receives no further events.
                    it.printStackTrace()
                })
        getDispose().add(disposable)
        return weChatResultLiveData
    }
}
