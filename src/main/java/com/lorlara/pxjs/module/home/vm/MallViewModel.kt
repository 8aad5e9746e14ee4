/*
 * Loads mall home data and the paged mall shop list, 20 shops per page, into two LiveData. A
 * successful mallData resets page to 1. Only when restart is true does it request the shop list
 * again from the first page.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.home.entity.MallResponse
import com.lorlara.pxjs.module.home.entity.MallShopResponse
import com.lorlara.pxjs.module.home.model.HomeManager

class MallViewModel(application: Application) : BaseViewModel(application) {
    private val homeManager = HomeManager()
    val mallLiveData = MutableLiveData<HttpResponse<MallResponse>>()
    val mallShopLiveData = MutableLiveData<HttpResponse<MallShopResponse>>()
    private val numb = 20
    var page = 1
        private set

    fun mallData(token: String, restart: Boolean) {
        val disposable = homeManager.mallData(token, object : ViewModelSubscribeListener<MallResponse>(mallLiveData) {
            override fun onSuccess(response: MallResponse) {
                super.onSuccess(response)
                // page is reset even without restart, so the next mallShopList call asks for page
                // 1.
                page = 1
                if (restart) mallShopList(token, restart)
            }
        })
        getDispose().add(disposable)
    }

    fun mallShopList(token: String, restart: Boolean = false) {
        if (restart) page = 1
        val disposable = homeManager.mallShopList(token, page, numb,
            object : ViewModelSubscribeListener<MallShopResponse>(mallShopLiveData) {
                override fun onSuccess(response: MallShopResponse) {
                    // 20 shops still counts as more; 19 shops ends the list.
                    val hasMore = response.data.size >= numb
                    response.hasMore = hasMore
                    // page has not been advanced yet, so this is false only for the first page.
                    response.loadMore = page > 1
                    super.onSuccess(response)
                    // page advances only after success, so a failed call repeats the same page.
                    page += 1
                }
            }
        )
        getDispose().add(disposable)
    }
}
