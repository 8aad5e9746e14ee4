/*
 * Fetches welfare data and guide details through HomeManager, each into its own LiveData, and adds
 * the subscriptions to dispose. The two calls share no state and can run in any order.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.home.entity.GuideDetailResponse
import com.lorlara.pxjs.module.home.entity.WelfareResponse
import com.lorlara.pxjs.module.home.model.HomeManager

class WelfareViewModel(application: Application) : BaseViewModel(application) {
    private val manager: HomeManager = HomeManager()
    val welfareLiveData = MutableLiveData<HttpResponse<WelfareResponse>>()
    fun welfare() {
        val d = manager.welfare(ViewModelSubscribeListener(welfareLiveData))
        dispose.add(d)
    }

    val guideDetailLiveData = MutableLiveData<HttpResponse<GuideDetailResponse>>()
    fun GuideDetail(id: Long) {
        // The id goes to HomeManager unchanged, and results land in guideDetailLiveData.
        val d = manager.guideDetail(id, ViewModelSubscribeListener(guideDetailLiveData))
        dispose.add(d)
    }
}
