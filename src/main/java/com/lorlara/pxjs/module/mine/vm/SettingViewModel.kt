/*
 * Groups the settings-screen requests: logout, about-us content, the guide list, account
 * unsubscription and the app version check. Each method builds a listener bound to one LiveData
 * and starts the request through MineManager or, for the version, HomeManager. It then adds the
 * returned handle to dispose from BaseViewModel.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.LogoutEvent
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.home.entity.VersionResponse
import com.lorlara.pxjs.module.home.model.HomeManager
import com.lorlara.pxjs.module.mine.entity.AboutUsResponse
import com.lorlara.pxjs.module.mine.entity.GuideListResponse
import com.lorlara.pxjs.module.mine.model.MineManager

class SettingViewModel(application: Application) : BaseViewModel(application) {

    private val manager = MineManager()

    /**
     * Used only by getVersion.
     */
    private val homeManager = HomeManager()

    val logoutLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    val aboutUsLiveData = MutableLiveData<HttpResponse<AboutUsResponse>>()

    val guideListLiveData = MutableLiveData<HttpResponse<GuideListResponse>>()

    val unsubscribeLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    val updateLiveData = MutableLiveData<HttpResponse<VersionResponse>>()

    /**
     * The token comes from the caller here, while the list ViewModels read AccountManager.token
     * themselves.
     */
    fun logout(token: String) {
        val listener = object : ViewModelSubscribeListener<BaseResponse>(logoutLiveData) {
            // On success the stored account is cleared and LogoutEvent is posted on RxBus before
            // super.onSuccess runs. The local sign-out has therefore happened by the time the
            // result is handed on, and on failure neither step runs.
            override fun onSuccess(resp: BaseResponse) {
                AccountManager.clearUserInfo()
                RxBus.post(LogoutEvent())
                super.onSuccess(resp)
            }
        }
        val d = manager.logout(token, listener)
        dispose.add(d)
    }

    fun aboutUs() {
        val l = ViewModelSubscribeListener<AboutUsResponse>(aboutUsLiveData)
        val d = manager.aboutUs(l)
        dispose.add(d)
    }

    fun guideList() {
        val l = ViewModelSubscribeListener<GuideListResponse>(guideListLiveData)
        val d = manager.guideList(l)
        dispose.add(d)
    }

    /**
     * No token is passed to this request, and the result goes to unsubscribeLiveData.
     */
    fun unsubscribe() {
        val l = ViewModelSubscribeListener<BaseResponse>(unsubscribeLiveData)
        val d = manager.unsubscribe(l)
        dispose.add(d)
    }

    fun getVersion() {
        val l = object : ViewModelSubscribeListener<VersionResponse>(updateLiveData) {
            // Only forwards to the base listener, so the result reaches updateLiveData unchanged.
            override fun onSuccess(resp: VersionResponse) {
                super.onSuccess(resp)
            }
        }
        val d = homeManager.getVersion(l)
        dispose.add(d)
    }
}
