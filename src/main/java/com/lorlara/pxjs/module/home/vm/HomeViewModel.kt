/*
 * Drives the home screen. It fetches home data followed by the first page of hot goods, plus
 * config, version, apply status and chat binding. Each result goes to a LiveData or into
 * ConfigManager. Hot goods are paged 20 at a time, and page advances only after success. A
 * successful home-data load resets page to 1 before requesting hot goods. Tab-back events from
 * RxBus are forwarded to backFragmentLiveData on the main thread, and every disposable goes into
 * getDispose().
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.home.entity.ApplyResponse
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.home.entity.HomeResponse
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.home.entity.SellDataEntity
import com.lorlara.pxjs.module.home.entity.VersionResponse
import com.lorlara.pxjs.module.home.model.HomeManager
import com.lorlara.pxjs.module.home.ui.BackTabEvent
import com.lorlara.pxjs.utils.ConfigManager

import io.reactivex.android.schedulers.AndroidSchedulers

class HomeViewModel(application: Application) : BaseViewModel(application) {
    private val homeManager = HomeManager()
    private val backFragmentLiveData = MutableLiveData<BackTabEvent>()
    val homeDataLiveData = MutableLiveData<HttpResponse<HomeResponse>>()
    val hotGoodsLiveData = MutableLiveData<HttpResponse<HotGoodsResponse>>()
    val applyLiveData = MutableLiveData<HttpResponse<ApplyResponse>>()
    val tabIndexLiveData = MutableLiveData<Int>()
    val updateLiveData = MutableLiveData<HttpResponse<VersionResponse>>()
    private val numb = 20
    var page = 1
        private set

    /**
     * Each call adds a separate RxBus subscription but returns the same LiveData. An error is only
     * printed, and under Rx rules it ends that subscription.
     */
    fun backFragmentSubscribe(): MutableLiveData<BackTabEvent> {
        val disposable = RxBus.toObservable(BackTabEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                backFragmentLiveData.value = it
            }, { it.printStackTrace() })
        getDispose().add(disposable)
        return backFragmentLiveData
    }

    fun getHomeData(token: String): MutableLiveData<HttpResponse<HomeResponse>> {
        val disposable = homeManager.homeData(token,
            object : ViewModelSubscribeListener<HomeResponse>(homeDataLiveData) {
                override fun onSuccess(response: HomeResponse) {
                    // A missing sellData is replaced by an empty entity, so the sell list always
                    // has a node to be added to as children.
                    val sellData = response.data.sellData ?: SellDataEntity()
                    sellData.childNode.addAll(response.data.sell)
                    response.data.sellData = sellData
                    super.onSuccess(response)
                    // page is reset before getHotGoods so the follow-up request asks for page 1,
                    // and its reply is marked as a fresh list rather than loadMore.
                    page = 1
                    getHotGoods(token)
                }
            }
        )
        getDispose().add(disposable)
        return homeDataLiveData
    }

    fun getHotGoods(token: String) {
        val disposable = homeManager.hotGoods(token, page, numb,
            object : ViewModelSubscribeListener<HotGoodsResponse>(hotGoodsLiveData) {
                override fun onSuccess(response: HotGoodsResponse) {
                    // A page of exactly 20 still reports hasMore. For example, 40 items end with
                    // one extra, empty request.
                    val hasMore = response.data.size >= numb
                    response.hasMore = hasMore
                    response.loadMore = page > 1
                    super.onSuccess(response)
                    // page advances only after success, so a failed request leaves it unchanged
                    // and the next call retries the same page.
                    page += 1
                }
            }
        )
        getDispose().add(disposable)
    }

    fun getConfig() {
        val disposable = homeManager.config(
            object : ViewModelSubscribeListener<ConfigResponse>(null) {
                override fun onSuccess(response: ConfigResponse) {
                    super.onSuccess(response)
                    // Absent config fields are stored as empty strings, which overwrites any value
                    // saved earlier.
                    ConfigManager.saveCustomerMobile(response.data?.customerMobile ?: "")
                    ConfigManager.saveProductShareContent(response.data?.share?.productContent ?: "")
                    ConfigManager.saveShareContent(response.data?.share?.shareContent ?: "")
                    ConfigManager.saveShareTitle(response.data?.share?.shareTitle ?: "")
                }
            }
        )
        getDispose().add(disposable)
    }

    fun getVersion() {
        val disposable = homeManager.getVersion(object : ViewModelSubscribeListener<VersionResponse>(updateLiveData) {
            override fun onSuccess(response: VersionResponse) {
                super.onSuccess(response)
            }
        })
        getDispose().add(disposable)
    }

    fun isUserApply() {
        val disposable = homeManager.isApply(AccountManager.getToken(), ViewModelSubscribeListener(applyLiveData))
        getDispose().add(disposable)
    }

    fun bindChatId(chatId: String) {
        // The LiveData is null, so the outcome of the bind is not published.
        val disposable = homeManager.bindChatId(AccountManager.getToken(), chatId, ViewModelSubscribeListener(null))
        getDispose().add(disposable)
    }
}
