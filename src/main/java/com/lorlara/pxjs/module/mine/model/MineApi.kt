/*
 * Declares the HTTP endpoints for the account area as a Retrofit interface. Each method maps to
 * one relative path. For GET calls, @Query arguments are appended to the URL; for POST calls
 * marked @FormUrlEncoded, @Field arguments are sent as a form-encoded body. Every method returns
 * an RxJava Observable that parses the reply into the named response type, and no request goes out
 * until something subscribes to it. MineManager obtains an implementation through its base class
 * and does that subscribing.
 */
package com.lorlara.pxjs.module.mine.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.member.entity.MemberNewResponse
import com.lorlara.pxjs.module.mine.entity.AboutUsResponse
import com.lorlara.pxjs.module.mine.entity.BalanceListResponse
import com.lorlara.pxjs.module.mine.entity.CollectionListResponse
import com.lorlara.pxjs.module.mine.entity.CouponCenterResponse
import com.lorlara.pxjs.module.mine.entity.CouponGetResponse
import com.lorlara.pxjs.module.mine.entity.CouponListResponse
import com.lorlara.pxjs.module.mine.entity.DeleteArticleResponse
import com.lorlara.pxjs.module.mine.entity.GuideListResponse
import com.lorlara.pxjs.module.mine.entity.NotificationResponse
import com.lorlara.pxjs.module.mine.entity.PublishListResponse
import com.lorlara.pxjs.module.mine.entity.ReferrerResponse
import com.lorlara.pxjs.module.mine.entity.RefundListResponse
import com.lorlara.pxjs.module.mine.entity.UserBindResponse
import com.lorlara.pxjs.module.mine.entity.UserCenterResponse
import com.lorlara.pxjs.module.mine.entity.VisitLogResponse
import com.lorlara.pxjs.module.mine.entity.WithdrawConfigResponse
import com.lorlara.pxjs.module.mine.entity.WithdrawListResponse
import com.lorlara.pxjs.module.mine.vm.EditUserInfoResponse
import com.lorlara.pxjs.module.order.entity.BaseEntry
import com.lorlara.pxjs.module.order.entity.OrderPayResponse
import com.lorlara.pxjs.module.order.entity.UserBankBean

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths without a leading slash resolve relative to the base URL of the Retrofit instance that
 * implements this interface.
 */
interface MineApi: BaseApiService {

    /**
     * The Kotlin name numb is local only; the value goes on the wire as the rows query parameter,
     * next to page and token.
     */
    @GET("api/index/hotGoods")
    fun hotGoods(
        @Query("token")token: String,
        @Query("page")page: Int,
        @Query("rows")numb: Int): Observable<HotGoodsResponse>

    /**
     * A single GET keyed only by the token query. The reply is parsed as MemberNewResponse from
     * the member module, not from the mine entities.
     */
    @GET("api/member/member")
    fun memberNew(@Query("token")token: String): Observable<MemberNewResponse>

    /**
     * Sends no token field; the three form values are posted exactly as given, under keys that
     * match the Kotlin parameter names. The path begins with a slash, so Retrofit resolves it from
     * the host root instead of appending it to the base URL's path. The BaseEntry<Any> reply
     * leaves the payload untyped.
     */
    @POST("/api/user/fastConfirm")
    @FormUrlEncoded
    fun fastConfirm(@Field("paysn") paysn: String,
                @Field("mobile_verify_code") mobile_verify_code: String,
                @Field("out_trade_no") out_trade_no: String): Observable<BaseEntry<Any>>

    /**
     * 我的界面
     */
    @GET("api/user/index")
    fun userCenter(@Query("token")token: String): Observable<UserCenterResponse>

    /**
     *
     * 修改用户信息
     */
    @POST("api/user/profile")
    @FormUrlEncoded
    fun userInfoChange(
        @Field("token") token: String,
        @Field("nickname") nickname: String,
        @Field("birthday") birthday: String,
        @Field("gender") gender: String,
        @Field("province") province: Int,
        @Field("city") city: Int,
        @Field("district") district: Int,
        @Field("avatar") avatar: String
    ): Observable<EditUserInfoResponse>


    /**
     * 用户账户流水列表
     */
    @GET("api/user/moneylog")
    fun balanceList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") numb: Int
    ): Observable<BalanceListResponse>

    /**
     * Takes no arguments, so this declaration adds no token query or field of its own. The whole
     * reply is parsed as UserBankBean.
     */
    @GET("api/user/bank")
    fun userBank(): Observable<UserBankBean>

    /**
     * 用户充值
     */
    @POST("api/user/recharge")
    @FormUrlEncoded
    fun recharge(
        @FieldMap map: HashMap<String, String>
    ): Observable<OrderPayResponse>

    /**
     * 获取用户提现配置
     */
    @GET("api/user/withdrawConfig")
    fun getWithdrawConfig(@Query("token") token: String): Observable<WithdrawConfigResponse>

    /**
     * 用户申请提现
     */
    @POST("api/user/withdraw")
    @FormUrlEncoded
    fun withdraw(
        @Field("token") token: String,
        @Field("money") money: String,
        @Field("type") type: String,
        @Field("__token__") withdrawToken: String
    ): Observable<BaseResponse>

    /**
     * A GET with the token in the query string. The answer is parsed only as the generic
     * BaseResponse.
     */
    @GET("api/user/logout")
    fun logout(@Query("token") token: String): Observable<BaseResponse>

    /**
     * 用户收藏列表
     */
    @GET("api/user/collectList")
    fun collectionList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") rows: Int,
        /**
         * 收藏类型
         */
        @Query("type") type: String
    ): Observable<CollectionListResponse>

    /**
     * 取消收藏
     */
    @POST("api/user/cancelCollect")
    @FormUrlEncoded
    fun cancelCollection(
        @Field("token") token: String,
        @Field("collect_id") collectionIds: String,
        @Field("type") type: String
    ): Observable<BaseResponse>

    /**
     * Uses the same token, page and rows query trio as the other paged lists, so the manager can
     * pass paging values straight through.
     */
    @GET("api/notify/systemNotify")
    fun notification(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<NotificationResponse>

    /**
     * Lives under the api/order path but is declared here, with the same token, page and rows
     * query keys as the other paged lists.
     */
    @GET("api/order/refundList")
    fun refundList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<RefundListResponse>

    /**
     * 用户优惠券列表
     * @param useType 优惠券使用类型
     * @param apiType 优惠券操作类型
     * @param status 优惠券状态
     */
    @GET("api/coupon/userCouponList")
    fun couponList(
        @Query("token") token: String,
        @Query("useType") useType: Int,
        @Query("apiType") apiType: Int,
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<CouponListResponse>

    /**
     * 优惠券中心
     * @param useType 优惠券使用类型
     */
    @GET("api/coupon/couponCenterList")
    fun couponCenter(
        @Query("token") token: String,
        @Query("useType") useType: Int,
        @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<CouponCenterResponse>

    /**
     * 优惠券中心领取优惠券
     * @param token 用户令牌
     * @param id 优惠券编号
     */
    @POST("api/coupon/getCoupon")
    @FormUrlEncoded
    fun getCoupon(
        @Field("token") token: String,
        @Field("id") id: Long
    ): Observable<CouponGetResponse>

    /**
     * 个人访问日志列表
     */
    @GET("api/user/visitLog")
    fun visitLog(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") numb: Int
    ): Observable<VisitLogResponse>

    /**
     * 个人发布文章列表
     */
    @GET("api/find/userFind")
    fun publishList(
        @Query("token")token: String,
        @Query("page")page: Int,
        @Query("rows")numb: Int
    ): Observable<PublishListResponse>

    /**
     * 删除发布文章
     */
    @POST("api/find/delete")
    @FormUrlEncoded
    fun deleteArticle(
        @Field("token")token: String,
        @Field("id")id: Long
    ): Observable<DeleteArticleResponse>

    /**
     * 微信绑定
     * @param token 用户登录令牌
     * @param code 微信code码
     */
    @POST("api/user/bindWechat")
    @FormUrlEncoded
    fun bindWeChat(
        @Field("token")token: String,
        @Field("code")code: String
    ): Observable<BaseResponse>

    /**
     * 用户绑定数据
     * @param token 用户登录令牌
     */
    @GET("api/user/security")
    fun getUserBindData(
        @Query("token")token: String
    ): Observable<UserBindResponse>

    /**
     * 绑定支付宝
     * @param token 用户登录令牌
     * @param name 姓名
     * @param account 支付宝账号
     */
    @POST("api/user/bindAlipay")
    @FormUrlEncoded
    fun bindAliPay(
        @Field("token")token: String,
        @Field("name")name: String,
        @Field("account")account: String
    ): Observable<BaseResponse>

    /**
     * Needs no token or paging; the reply is parsed as AboutUsResponse.
     */
    @GET("api/article/aboutUs")
    fun aboutUs(): Observable<AboutUsResponse>

    /**
     * A parameterless GET like aboutUs, parsed as GuideListResponse.
     */
    @GET("api/article/guideList")
    fun guideList(): Observable<GuideListResponse>

    /**
     * A GET with no parameters that hits api/user/unsubscribe. Despite the name, it has nothing to
     * do with RxJava unsubscription.
     */
    @GET("api/user/unsubscribe")
    fun unsubscribe(): Observable<BaseResponse>

    /**
     * ids is a single form field, so several visit-log ids must be joined by the caller into one
     * string before the call.
     */
    @POST("api/user/delVisit")
    @FormUrlEncoded
    fun deleteVisitLog(
        @Field("token")token: String,
        @Field("ids")ids: String
    ): Observable<BaseResponse>

    /**
     * 会员提现配置
     */
    @GET("api/member/withdrawConfig")
    fun withdrawConfig(
        @Query("token")token: String
    ): Observable<WithdrawConfigResponse>

    /**
     * Posts the same four form fields as withdraw, including the separate __token__ value beside
     * the login token, but under api/member instead of api/user.
     */
    @POST("api/member/withdraw")
    @FormUrlEncoded
    fun memberWithdraw(
        @Field("token") token: String,
        @Field("money") money: String,
        @Field("type") type: String,
        @Field("__token__") withdrawToken: String
    ): Observable<BaseResponse>

    /**
     * 会员提现列表
     */
    @GET("api/member/withdrawlog")
    fun memberWithdrawList(
        @Query("token")token: String,
        @Query("page")page: Int,
        @Query("rows")rows: Int,
        @Query("date") date: String
    ): Observable<WithdrawListResponse>


    /**
     * Reads api/user/rechargeLog yet parses into WithdrawListResponse, the same type as both
     * withdraw logs, so all three lists share one response model. date is sent as a raw string,
     * with no formatting here.
     */
    @GET("api/user/rechargeLog")
    fun memberRechargeList(
        @Query("token")token: String,
        @Query("page")page: Int,
        @Query("rows")rows: Int,
        @Query("date") date: String
    ): Observable<WithdrawListResponse>


    /**
     * The api/user counterpart of memberWithdrawList, with identical query keys and response type.
     */
    @GET("api/user/withdrawlog")
    fun withdrawList(
        @Query("token")token: String,
        @Query("page")page: Int,
        @Query("rows")rows: Int,
        @Query("date") date: String
    ): Observable<WithdrawListResponse>

    /**
     * 推荐人信息
     */
    @GET("api/user/referrer")
    fun getReferrer(@Query("token")token: String): Observable<ReferrerResponse>
}
