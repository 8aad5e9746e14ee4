/*
 * Turns each LoginApi call into a subscription. Each method builds the Observable from apiService,
 * wraps the caller's listener in a ResponseSubscribeListener and hands both to
 * BaseManager.subscribe. Because every method has an expression body, it returns whatever
 * subscribe returns. Only authFast and mobileLogin add data of their own: both send platform_type
 * "1" along with the caller's values. Callers must therefore go through these methods rather than
 * apiService directly if they want that field included.
 */
package com.lorlara.pxjs.module.login.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.login.entity.HttpResult
import com.lorlara.pxjs.module.login.entity.LoginResponse
import com.lorlara.pxjs.module.login.entity.PhoneEntity
import com.lorlara.pxjs.module.login.entity.SendCodeResponse
import com.lorlara.pxjs.module.login.entity.SplashAdResponse
import com.lorlara.pxjs.module.login.entity.ThirdLoginResponse
import com.lorlara.pxjs.module.login.entity.UserAgreementResponse

class LoginManager : BaseManager<LoginApi>(LoginApi::class.java) {

    fun sendCode(mobile: String, event: String, listener: SubscribeListener<SendCodeResponse>) = subscribe(
        apiService.sendCode(mobile, event), ResponseSubscribeListener(listener)
    )

    /**
     * Mutates the caller's map in place, so the caller's map keeps platform_type "1" after the
     * call. Any existing platform_type value is overwritten, and reusing the same map is harmless
     * because put replaces the entry.
     */
    fun authFast(map: MutableMap<String,Any>,listener: SubscribeListener<HttpResult<PhoneEntity>>) = subscribe(
        apiService.authFast(map.apply { put("platform_type","1")}), ResponseSubscribeListener(listener)
    )

    fun config(listener: SubscribeListener<ConfigResponse>) = subscribe(
        apiService.getConfig(), ResponseSubscribeListener(listener)
    )

    /**
     * Builds a fresh map on each call. For example, mobile "123", captcha "4567" and rid "r1"
     * become the query parameters mobile=123, captcha=4567, platform_type=1 and rid=r1. Their
     * order follows HashMap iteration, not insertion.
     */
    fun mobileLogin(mobile: String, captcha: String,rid:String,listener: SubscribeListener<LoginResponse>) = subscribe(
        apiService.mobileLogin(hashMapOf<String, Any>().apply {
            put("mobile", mobile)
            put("captcha",captcha)
            put("platform_type","1")
            put("rid",rid)
        }), ResponseSubscribeListener(listener)
    )

    fun userAgreement(listener: SubscribeListener<UserAgreementResponse>) = subscribe(
        apiService.userAgreement(), ResponseSubscribeListener(listener)
    )

    fun bindInvite(token: String,code:String,listener: SubscribeListener<BaseResponse>) = subscribe(
        apiService.bindInvite(token,code), ResponseSubscribeListener(listener)
    )

    fun thirdLogin(platform: String,code: String,listener: SubscribeListener<ThirdLoginResponse>) = subscribe(
        apiService.thirdLogin(platform,code),ResponseSubscribeListener(listener)
    )

    fun bindMobile(token: String,mobile: String,captcha: String,listener: SubscribeListener<LoginResponse>) = subscribe(
        apiService.bindMobile(token,mobile,captcha),ResponseSubscribeListener(listener)
    )

    fun changeMobile(token:String, mobile:String, captcha:String,listener: SubscribeListener<BaseResponse>) = subscribe(
        apiService.changeMobile(token,mobile,captcha),ResponseSubscribeListener(listener)
    )

    fun splashAd(token: String,listener: SubscribeListener<SplashAdResponse>) = subscribe(
        apiService.splashAd(token),ResponseSubscribeListener(listener)
    )
}
