/*
 * Handles a phone-verification step: sendCode checks the number, requests a code for either a
 * mobile change or a mobile login depending on type, records the number and starts a 60-second
 * countdown. bindMobile and changeMobile then submit the entered code with that recorded number,
 * so a successful sendCode must come first. Results reach the UI through the public LiveData
 * fields.
 */
package com.lorlara.pxjs.module.login.vm

import android.app.Application
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.entity.LoginResponse
import com.lorlara.pxjs.module.login.entity.SendCodeResponse
import com.lorlara.pxjs.module.login.model.LoginManager

class BindMobileViewModel(application: Application) : BaseViewModel(application) {
    private val manager = LoginManager()
    val sendCodeLiveData = MutableLiveData<HttpResponse<SendCodeResponse>>()
    val countDownLiveData = MutableLiveData<Int>()
    val pageLiveData = MutableLiveData<Boolean>()
    val bindMobileLiveData = MutableLiveData<HttpResponse<LoginResponse>>()
    val changeMobileLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    var type = 0
    /**
     * Set only after a successful sendCode, so bindMobile and changeMobile send the number the
     * code went to, not whatever is typed now.
     */
    var mobile2GetCode = ""
    var userId: Long = 0
    /**
     * When null, bindMobile sends an empty string in its place.
     */
    var token: String? = null

    private var timer: CountDownTimer? = null


    /**
     * Cancelling stops countdown ticks from writing countDownLiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

    fun sendCode(mobile: String, restart: Boolean = false) {
        if (!isMobileValid(mobile)) return
        val listener = object : ViewModelSubscribeListener<SendCodeResponse>(sendCodeLiveData) {
            override fun onSuccess(resp: SendCodeResponse) {
                mobile2GetCode = mobile
                // restart and mobile2GetCode are set before super.onSuccess, so whatever the base
                // listener does with resp already carries them.
                resp.restart = restart
                super.onSuccess(resp)
                startCountDown()
            }
        }

       // type 1 requests a change-mobile code; 0 or any other value requests a login code.
       val disposable = manager.sendCode(mobile, if (type == 1) "changemobile" else "mobilelogin" , listener)
        dispose.add(disposable)
    }

    fun bindMobile(captcha: String) {
        val listener = object : ViewModelSubscribeListener<LoginResponse>(bindMobileLiveData) {
            override fun onSuccess(resp: LoginResponse) {
                token = resp.data.userInfo.token
                AccountManager.saveToken(resp.data.userInfo.token)
                AccountManager.saveUserId(resp.data.userInfo.user_id)
                AccountManager.saveNickname(resp.data.userInfo.nickname)
                AccountManager.saveAvatar(resp.data.userInfo.avatar)
                AccountManager.saveMemberStatus(resp.data.isMember)
                super.onSuccess(resp)
            }
        }
        val disposable = manager.bindMobile(token ?: "", mobile2GetCode, captcha, listener)
        dispose.add(disposable)
    }

    fun changeMobile(captcha: String) {
        val listener = ViewModelSubscribeListener(changeMobileLiveData)
        // Unlike bindMobile, the token comes from AccountManager rather than the token field.
        val disposable = manager.changeMobile(AccountManager.token, mobile2GetCode, captcha, listener)
        dispose.add(disposable)
    }

    internal fun startCountDown() {
        // Cancelling the old timer first means a resent code restarts the count at 60 and two
        // timers never write countDownLiveData together.
        timer?.cancel()
        timer = null
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                countDownLiveData.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder: 59400 ms left gives 59; onFinish then
                // posts 0.
                countDownLiveData.value = (millisUntilFinished / 1000).toInt()
            }

        }
        timer?.start()
    }


    private fun isMobileValid(mobile: String): Boolean {
        // matches needs the whole string to fit, a 1 followed by exactly ten digits; empty or
        // other input shows the wrong_mobile toast and returns false.
        return if (TextUtils.isEmpty(mobile) || !mobile.matches("[1]\\d{10}".toRegex())) {
            ToastUtil.show(BaseApplication.INSTANCE.resources.getString(R.string.wrong_mobile))
            false
        }else {
            true
        }
    }
}
