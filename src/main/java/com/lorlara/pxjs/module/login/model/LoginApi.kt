/*
 * Declares the login and account HTTP endpoints as a Retrofit interface, each returning an RxJava
 * Observable of its response entity. LoginManager passes this interface's class to BaseManager and
 * calls these methods through the resulting apiService. GET endpoints send their arguments as
 * query parameters, and POST endpoints send them as form fields.
 */
package com.lorlara.pxjs.module.login.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.login.entity.HttpResult
import com.lorlara.pxjs.module.login.entity.LoginResponse
import com.lorlara.pxjs.module.login.entity.PhoneEntity
import com.lorlara.pxjs.module.login.entity.SendCodeResponse
import com.lorlara.pxjs.module.login.entity.SplashAdResponse
import com.lorlara.pxjs.module.login.entity.ThirdLoginResponse
import com.lorlara.pxjs.module.login.entity.UserAgreementResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface LoginApi : BaseApiService {
    /**
     * Both arguments go into the URL query string unchanged.
     */
    @GET("api/sms/send")
    fun sendCode(@Query("mobile") mobile: String, @Query("event") event: String): Observable<SendCodeResponse>

    @FormUrlEncoded
    @POST("api/user/authFast")
    fun authFast(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<PhoneEntity>>

    @GET("api/common/sysConfig")
    fun getConfig() : Observable<ConfigResponse>

    /**
     * The map is sent on a GET, so every entry, including the captcha, ends up in the request URL.
     */
    @GET("api/user/mobilelogin")
    fun mobileLogin(@QueryMap map: Map<String, @JvmSuppressWildcards Any>) : Observable<LoginResponse>

    @GET("api/article/userAgreement")
    fun userAgreement() : Observable<UserAgreementResponse>

    /**
     * Sends the token together with the invite code; the reply is parsed only as the generic
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/user/bindInvite")
    fun bindInvite(
        @Field("token")token:String,
        @Field("code")code:String
    ):Observable<BaseResponse>

    @FormUrlEncoded
    @POST("api/user/third")
    fun thirdLogin(@Field("platform")platform:String,
                   @Field("code")code:String) : Observable<ThirdLoginResponse>

    /**
     * Unlike changeMobile below, which takes the same three fields, this returns a full
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("api/user/bindMobile")
    fun bindMobile(@Field("token") token: String,
                   @Field("mobile")mobile:String,
                   @Field("captcha")captcha:String): Observable<LoginResponse>

    @FormUrlEncoded
    @POST("api/user/changeMobile")
    fun changeMobile(@Field("token")token:String,
                     @Field("mobile")mobile:String,
                     @Field("captcha")captcha:String): Observable<BaseResponse>

    /**
     * The token goes in the query string of a GET.
     */
    @GET("api/index/bootAd")
    fun splashAd(@Query("token")token:String) : Observable<SplashAdResponse>
}
