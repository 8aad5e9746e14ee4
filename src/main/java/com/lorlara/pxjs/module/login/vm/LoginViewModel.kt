/*
 * Runs the login screen's flows: one-tap login (authFast), code login (sendCode then login),
 * third-party login, invite binding and the user agreement. Each request method wires a
 * ViewModelSubscribeListener to a private LiveData, adds the returned disposable to the inherited
 * dispose collection and returns that same LiveData, so every call hands back one shared instance.
 * Successful logins store the account through AccountManager and move pageIndexLiveData to INVITE
 * for a new user or HOME otherwise. login reads the number recorded by sendCode, so sendCode must
 * succeed first.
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
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.entity.HttpResult
import com.lorlara.pxjs.module.login.entity.LoginResponse
import com.lorlara.pxjs.module.login.entity.PhoneEntity
import com.lorlara.pxjs.module.login.entity.SendCodeResponse
import com.lorlara.pxjs.module.login.entity.ThirdLoginResponse
import com.lorlara.pxjs.module.login.entity.UserAgreementResponse
import com.lorlara.pxjs.module.login.model.LoginManager
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.utils.ThirdLoginEvent

import io.reactivex.android.schedulers.AndroidSchedulers

class LoginViewModel(application: Application) : BaseViewModel(application) {
    private val loginManager = LoginManager()

    private val thirdLoginResultLiveData = MutableLiveData<ThirdLoginEvent>()

    private val sendCodeLiveData = MutableLiveData<HttpResponse<SendCodeResponse>>()
    private val loginLiveData = MutableLiveData<HttpResponse<LoginResponse>>()
    private val loginPhoneLiveData = MutableLiveData<HttpResponse<HttpResult<PhoneEntity>>>()
    private val bindInviteLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    private val userAgreementLiveData = MutableLiveData<HttpResponse<UserAgreementResponse>>()


    val pageIndexLiveData = MutableLiveData<LoginActivity.Index>()
    val agreeToPrivacyLiveData = MutableLiveData<Boolean>()
    val countDownLiveData = MutableLiveData<Int>()
    val thirdLoginLiveData = MutableLiveData<HttpResponse<ThirdLoginResponse>>()

    /** 发送验证码的手机号*/
    var mobile2GetCode: String = ""
        /**
         * Only sendCode's success path writes it, so login uses the number the code went to.
         */
        private set

    private var timer: CountDownTimer? = null
    /**
     * Set from the sendCode response, then overwritten by the isNew flag of a successful login or
     * authFast.
     */
    var mobileIsNewUser = false


    /**
     * Cancelling stops countdown ticks from writing countDownLiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

    fun authFast(map: Map<String, Any>): MutableLiveData<HttpResponse<HttpResult<PhoneEntity>>> {
        // 快捷登录，新用户跳转到邀请码页面
        val listener = object: ViewModelSubscribeListener<HttpResult<PhoneEntity>>(loginPhoneLiveData) {
            override fun onSuccess(resp: HttpResult<PhoneEntity>) {
                // Here the base callback runs before the account is saved and before the page
                // switches, the reverse of the order in thirdLogin.
                super.onSuccess(resp)
                AccountManager.saveToken(resp.data.userInfo.token)
                AccountManager.saveUserId(resp.data.userInfo.user_id)
                AccountManager.saveNickname(resp.data.userInfo.nickname)
                AccountManager.saveAvatar(resp.data.userInfo.avatar)
                AccountManager.saveMemberStatus(resp.data.isMember)

                // isNew true sends the user to INVITE, false to HOME, and mobileIsNewUser mirrors
                // the same flag.
                if (resp.data.isNew){
                    mobileIsNewUser = true
                    pageIndexLiveData.value = LoginActivity.Index.INVITE
                }else{
                    mobileIsNewUser = false
                    pageIndexLiveData.value = LoginActivity.Index.HOME
                }
            }

            override fun onFailure(throwable: Throwable) {
                super.onFailure(throwable)
                // Shows the throwable's message, or the throwable itself when it has none.
                ToastUtil.show(throwable.message ?: throwable.toString())
            }
        }
        // toMutableMap copies the caller's map, so the request gets its own mutable map and the
        // caller's stays untouched.
        dispose.add(loginManager.authFast(map.toMutableMap(),listener))
        return loginPhoneLiveData
    }


    /** 发送验证码*/
    fun sendCode(mobile: String): MutableLiveData<HttpResponse<SendCodeResponse>> {
        // An invalid number shows a toast and sends nothing, but the LiveData is still returned
        // and simply receives no new value.
        if (isMobileValid(mobile)){
            val listener = object : ViewModelSubscribeListener<SendCodeResponse>(sendCodeLiveData) {
                override fun onSuccess(resp: SendCodeResponse) {
                    super.onSuccess(resp)
                    mobile2GetCode = mobile
                    mobileIsNewUser = resp.data.newUser
                    // The switch to CAPTCHA comes after mobile2GetCode is updated, so the captcha
                    // page's login call sends this number.
                    pageIndexLiveData.value = LoginActivity.Index.CAPTCHA
                    startCountDown()
                }
            }
            dispose.add(loginManager.sendCode(mobile,"mobilelogin",listener))
        }
        return sendCodeLiveData
    }

    fun login(captcha: String,rid:String): MutableLiveData<HttpResponse<LoginResponse>> {
        // Before any successful sendCode, mobile2GetCode is empty, so this check fails with the
        // toast and no request is made.
        if (isMobileValid(mobile2GetCode)){
            val listener = object : ViewModelSubscribeListener<LoginResponse>(loginLiveData){
                override fun onSuccess(resp: LoginResponse) {
                    super.onSuccess(resp)
                    AccountManager.saveToken(resp.data.userInfo.token)
                    AccountManager.saveUserId(resp.data.userInfo.user_id)
                    AccountManager.saveNickname(resp.data.userInfo.nickname)
                    AccountManager.saveAvatar(resp.data.userInfo.avatar)
                    AccountManager.saveMemberStatus(resp.data.isMember)

                    if (resp.data.isNew){
                        mobileIsNewUser = true
                        pageIndexLiveData.value = LoginActivity.Index.INVITE
                    }else{
                        mobileIsNewUser = false
                        pageIndexLiveData.value = LoginActivity.Index.HOME
                    }
                }
            }

            // rid is passed through unchanged to mobileLogin.
            dispose.add(loginManager.mobileLogin(mobile2GetCode,captcha,rid,listener))
        }

        return loginLiveData
    }

    fun userAgreement(): MutableLiveData<HttpResponse<UserAgreementResponse>> {
        val listener =
            ViewModelSubscribeListener(userAgreementLiveData)
        // The plain listener adds no side effects; its base handling alone decides what reaches
        // userAgreementLiveData.
        dispose.add(loginManager.userAgreement(listener))
        return userAgreementLiveData
    }

    fun bindInvite(token:String,code: String): MutableLiveData<HttpResponse<BaseResponse>> {
        val listener =
            object :ViewModelSubscribeListener<BaseResponse>(bindInviteLiveData){
                // The override only calls super, so success handling is the same as the base
                // listener's.
                override fun onSuccess(resp: BaseResponse) {
                    super.onSuccess(resp)
                }
            }
        dispose.add(loginManager.bindInvite(token,code,listener))
        return bindInviteLiveData
    }

    fun thirdLogin(platform:String,code:String){
        val listener = object : ViewModelSubscribeListener<ThirdLoginResponse>(thirdLoginLiveData) {
            override fun onSuccess(resp: ThirdLoginResponse) {
                // Nickname, avatar and member status are saved only when both data and userInfo
                // are non-null; the response is passed to super either way.
                resp.data?.userInfo?.run {
                    AccountManager.saveNickname(nickname)
                    AccountManager.saveAvatar(avatar)
                    AccountManager.saveMemberStatus(resp.data!!.isMember)
                }
                super.onSuccess(resp)
            }
        }
        // The result is read from the public thirdLoginLiveData, since this method returns
        // nothing.
        val disposable = loginManager.thirdLogin(platform,code,listener)
        dispose.add(disposable)

    }



    /** 订阅第三方登录结果*/
    fun thirdLoginResultSubscribe(): MutableLiveData<ThirdLoginEvent> {
        // RxBus订阅第三方登录结果
        val disposable = RxBus.toObservable(
            ThirdLoginEvent::class.java
        )
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({
                // observeOn puts delivery on the main thread, where assigning LiveData.value is
                // allowed.
                thirdLoginResultLiveData.value = it
            }) { it.printStackTrace() }
        // Each call adds another subscription to dispose, and every live one writes each event
        // into the same LiveData.
        dispose.add(disposable)
        return thirdLoginResultLiveData
    }



    internal fun startCountDown() {
        // Cancelling the previous timer first restarts the count at 60 on a resend, so two timers
        // never write countDownLiveData together.
        timer?.cancel()
        timer = null
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                countDownLiveData.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished / 1000 truncates: 59400 ms gives 59; onFinish posts 0 at the
                // end.
                countDownLiveData.value = (millisUntilFinished / 1000).toInt()
            }

        }
        timer?.start()
    }

    private fun isMobileValid(mobile: String): Boolean {
        // The regex must match the whole string: a 1 then exactly ten digits, eleven digits in
        // all.
        return if (TextUtils.isEmpty(mobile) || !mobile.matches("[1]\\d{10}".toRegex())) {
            ToastUtil.show(BaseApplication.INSTANCE.resources.getString(R.string.wrong_mobile))
            false
        }else {
            true
        }
    }

}
