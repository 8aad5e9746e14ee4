/*
 * Declares the member module's HTTP endpoints as a Retrofit service interface, where each method
 * maps to one server path and Retrofit generates the implementation from the annotations. The
 * calls cover the member card and rewards, sign-in, the lottery, addresses, withdrawals, the
 * discount-goods shop, and two parallel malls (scoreMall/scoreOrder and money_mall/money_order).
 * Each mall has list, detail, log, order-preview and order-submit calls. Most methods take the
 * session token as an explicit String, sent as a query parameter on GET and as a form field on
 * POST. The interface keeps no state of its own.
 */
package com.lorlara.pxjs.module.member.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.member.entity.AwardResponse
import com.lorlara.pxjs.module.member.entity.CheckResultResponse
import com.lorlara.pxjs.module.member.entity.DefaultAddressResponse
import com.lorlara.pxjs.module.member.entity.FCExchangeListResponse
import com.lorlara.pxjs.module.member.entity.FCInfoListResponse
import com.lorlara.pxjs.module.member.entity.FCWithdrawResponse
import com.lorlara.pxjs.module.member.entity.InviteResponse
import com.lorlara.pxjs.module.member.entity.LotteryDoResponse
import com.lorlara.pxjs.module.member.entity.MemberCalendarResponse
import com.lorlara.pxjs.module.member.entity.MemberCardResponse
import com.lorlara.pxjs.module.member.entity.MemberIncomeResponse
import com.lorlara.pxjs.module.member.entity.MemberNewResponse
import com.lorlara.pxjs.module.member.entity.MemberOrderDetailResponse
import com.lorlara.pxjs.module.member.entity.MemberOrderResponse
import com.lorlara.pxjs.module.member.entity.MemberProductListResponse
import com.lorlara.pxjs.module.member.entity.MemberProductResponse
import com.lorlara.pxjs.module.member.entity.OrderPreviewResponse
import com.lorlara.pxjs.module.member.entity.RebateLogResponse
import com.lorlara.pxjs.module.member.entity.RebateStatisticsResponse
import com.lorlara.pxjs.module.member.entity.RewardCenterResponse
import com.lorlara.pxjs.module.member.entity.ScoreMallDetailResponse
import com.lorlara.pxjs.module.member.entity.ScoreMallListResponse
import com.lorlara.pxjs.module.member.entity.ScoreMallResponse
import com.lorlara.pxjs.module.member.entity.ScoreOrderResponse
import com.lorlara.pxjs.module.member.entity.SignDateResponse
import com.lorlara.pxjs.module.member.entity.SignResponse
import com.lorlara.pxjs.module.member.entity.TeamListResponse
import com.lorlara.pxjs.module.member.entity.TeamResponse
import com.lorlara.pxjs.module.member.entity.TurntableResponse
import com.lorlara.pxjs.module.mine.entity.UserCenterResponse
import com.lorlara.pxjs.module.order.entity.AddressListResponse
import com.lorlara.pxjs.module.order.entity.OrderPayResponse
import com.lorlara.pxjs.module.order.entity.TradeConfigEntity

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MemberApi : BaseApiService {

    //获取配置
    @GET("api/common/sysConfig")
    fun getConfig(): Observable<ConfigResponse>

    //会员卡信息
    @GET("api/member/index")
    fun memberCard(@Query("token") token: String): Observable<MemberCardResponse>

    //查询奖励明细表
    @GET("api/member/rewardCalendar")
    fun memberCalender(@Query("token") token: String, @Query("date") date: String): Observable<MemberCalendarResponse>

    //奖励中心
    @GET("api/member/rewardCenter")
    fun rewardCenter(@Query("token") token: String): Observable<RewardCenterResponse>

    //累计返佣
    @GET("api/member/RebateLogCount")
    fun rebateStatistics(@Query("token") token: String): Observable<RebateStatisticsResponse>

    //明细列表
    @GET("api/member/rebateLog")
    fun rebateLog(
        @Query("token") token: String, @Query("page") page: Int, @Query("rows") rows: Int,
        @Query("type") type: Int, @Query("time") time: String
    ): Observable<RebateLogResponse>

    //团队信息
    @GET("api/member/myTeam")
    fun myTeam(@Query("token") token: String): Observable<TeamResponse>

    //用户中心
    @GET("api/user/index")
    fun userCenter(@Query("token") token: String): Observable<UserCenterResponse>

    /**
     * Sends the token as a query parameter, so it ends up in the request URL. The body is parsed
     * straight into TradeConfigEntity from the order module rather than into a type from this
     * module's entity package.
     */
    @GET("api/user/tradeConfig")
    fun tradeConfig(@Query("token") token: String): Observable<TradeConfigEntity>

    //激活码验证
    @FormUrlEncoded
    @POST("api/member/checkCode")
    fun checkCode(@Field("token") token: String, @Field("code") code: String): Observable<CheckResultResponse>

    //签到
    @GET("api/signin/index")
    fun signInIndex(@Query("token") token: String, @Query("date") date: String): Observable<SignDateResponse>

    /**
     * Posts only the token as a form field. The request carries no date, unlike signInIndex, which
     * sends one as a query parameter. The server's reply is read as SignResponse.
     */
    @FormUrlEncoded
    @POST("api/signin/doSign")
    fun doSign(@Field("token") token: String): Observable<SignResponse>

    //转盘
    @GET("api/lottery/index")
    fun lotteryIndex(@Query("token") token: String): Observable<TurntableResponse>

    /**
     * Each subscription posts a new draw with just the token, so resubscribing or retrying this
     * Observable posts the draw again. The result arrives as LotteryDoResponse. This is separate
     * from lotteryIndex, which fetches TurntableResponse with a GET.
     */
    @FormUrlEncoded
    @POST("api/lottery/do")
    fun lotteryDo(@Field("token") token: String): Observable<LotteryDoResponse>

    //奖品明细
    @GET("api/lottery/lists")
    fun lotteryList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<AwardResponse>

    //地址列表
    @GET("api/user/addressList")
    fun addressList(@Query("token") token: String): Observable<AddressListResponse>

    //默认地址
    @GET("api/user/getDefaultAddress")
    fun getDefaultAddress(@Query("token") token: String): Observable<DefaultAddressResponse>

    //提交地址
    @FormUrlEncoded
    @POST("api/lottery/receive")
    fun lotteryReceive(
        @Field("token") token: String, @Field("id") id: Int,
        @Field("address_id") addressId: Int
    ): Observable<BaseResponse>

    //员工额度(列表)
    @GET("api/scoreMall/index")
    fun scoreMallIndex(@Query("token") token: String): Observable<ScoreMallResponse>

    //员工额度(商品列表)
    @GET("api/scoreMall/lists")
    fun scoreMallList(
        @Query("token") token: String, @Query("category_id") categoryId: Int,
        @Query("page") page: Int, @Query("rows") rows: Int
    ): Observable<ScoreMallListResponse>

    //商品详情
    @GET("api/scoreMall/detail")
    fun scoreMallDetail(@Query("token") token: String, @Query("goods_id") goodsId: Int): Observable<ScoreMallDetailResponse>

    //额度
    @GET("api/scoreMall/scoreLog")
    fun scoreLogList(
        @Query("token") token: String, @Query("type") type: Int,
        @Query("page") page: Int, @Query("rows") rows: Int
    ): Observable<FCInfoListResponse>

    //兑换记录
    @GET("api/scoreOrder/lists")
    fun scoreOrderList(
        @Query("token") token: String, @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<FCExchangeListResponse>

    //员工额度预览订单
    @GET("api/scoreOrder/preview")
    fun scoreOrderPreview(@QueryMap map: HashMap<String, Any>): Observable<OrderPreviewResponse>

    //员工额度提交订单
    @FormUrlEncoded
    @POST("api/scoreOrder/submit")
    fun submitScoreOrder(
        @FieldMap fields: Map<String, @JvmSuppressWildcards Any>,
        @QueryMap queries: Map<String, @JvmSuppressWildcards Any>
    ): Observable<ScoreOrderResponse>

    //下级列表
    @GET("api/member/spreadList")
    fun spreadList(
        @Query("type") type: Int, @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<TeamListResponse>

    //总资产
    @GET("api/member/total")
    fun totalMemberIncome(@Query("token") token: String): Observable<MemberIncomeResponse>

    //申请FC提现
    @GET("api/scoreMall/withdraw")
    fun fcWithdraw(@Query("token") token: String): Observable<FCWithdrawResponse>

    /**
     * Posts the token and an Int id as form fields and gets back only a BaseResponse. The caller
     * must check that generic result itself, because no typed payload is returned. fcWithdraw
     * above is the GET on the same scoreMall path prefix.
     */
    @FormUrlEncoded
    @POST("api/scoreMall/submitWithdraw")
    fun submitFCWithdraw(@Field("token") token: String, @Field("id") id: Int): Observable<BaseResponse>

    //我的邀请
    @GET("api/member/invite")
    fun inviteList(
        @Query("token") token: String, @Query("page") page: Int,
        @Query("rows") rows: Int, @Query("type") type: Int
    ): Observable<InviteResponse>

    //确认收货
    @FormUrlEncoded
    @POST("api/member/receipt")
    fun memberReceive(@Field("token") token: String, @Field("order_id") orderId: Long): Observable<BaseResponse>

    //折扣商品列表
    @GET("api/member/goodsList")
    fun memberProductList(
        @Query("token") token: String, @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<MemberProductListResponse>

    /**
     * Calls api/member/member with the token as a query parameter and parses the reply as
     * MemberNewResponse. This is a different path and response type from memberCard, which calls
     * api/member/index.
     */
    @GET("api/member/member")
    fun memberNew(@Query("token") token: String): Observable<MemberNewResponse>
    //折扣商品
    @GET("api/member/goods")
    fun memberProduct(
        @Query("token") token: String, @Query("goods_id") goodsId: Long
    ): Observable<MemberProductResponse>

    //支付
    @FormUrlEncoded
    @POST("api/member/pay")
    fun memberOrderPay(
        @Field("token") token: String, @Field("goods_id") goodsId: Long,
        @Field("goods_num") goodsNum: Int, @Field("item_id") specId: Long,
        @Field("address_id") addressId: Long, @Field("pay_type") payType: String,
        @Field("code") code: String
    ): Observable<OrderPayResponse>

    //折扣商城订单
    @GET("api/member/orderList")
    fun memberOrderList(
        @Query("token") token: String, @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<MemberOrderResponse>

    /**
     * The Kotlin parameter orderId goes out as the query key id. memberReceive instead sends its
     * order id as the form field order_id. Here the id is a Long, matching memberReceive and the
     * Long goods ids used by the discount-goods calls.
     */
    @GET("api/member/orderDetail")
    fun memberOrderDetail(
        @Query("token") token: String, @Query("id") orderId: Long
    ): Observable<MemberOrderDetailResponse>

    //USDT(列表)
    @GET("api/money_mall/index")
    fun moneyMallIndex(@Query("token") token: String): Observable<ScoreMallResponse>

    //USDT(商品列表)
    @GET("api/money_mall/lists")
    fun moneyMallList(
        @Query("token") token: String, @Query("category_id") categoryId: Int,
        @Query("page") page: Int, @Query("rows") rows: Int
    ): Observable<ScoreMallListResponse>

    //商品详情
    @GET("api/money_mall/detail")
    fun moneyMallDetail(@Query("token") token: String, @Query("goods_id") goodsId: Int): Observable<ScoreMallDetailResponse>

    //额度
    @GET("api/money_mall/scoreLog")
    fun moneyLogList(
        @Query("token") token: String, @Query("type") type: Int,
        @Query("page") page: Int, @Query("rows") rows: Int
    ): Observable<FCInfoListResponse>

    //兑换记录
    @GET("api/money_order/lists")
    fun moneyOrderList(
        @Query("token") token: String, @Query("page") page: Int,
        @Query("rows") rows: Int
    ): Observable<FCExchangeListResponse>

    //USDT预览订单
    @GET("api/money_order/preview")
    fun moneyOrderPreview(@QueryMap map: HashMap<String, Any>): Observable<OrderPreviewResponse>

    //USDT提交订单
    @FormUrlEncoded
    @POST("api/money_order/submit")
    fun submitMoneyOrder(
        @FieldMap fields: Map<String, @JvmSuppressWildcards Any>,
        @QueryMap queries: Map<String, @JvmSuppressWildcards Any>
    ): Observable<ScoreOrderResponse>


}
