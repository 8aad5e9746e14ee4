/*
 * Wraps every MineApi endpoint in a method that takes the request arguments plus a
 * SubscribeListener and returns a Disposable. Each method gets the API implementation from the
 * base class's getApiService(), builds that endpoint's Observable, wraps the caller's listener in
 * a ResponseSubscribeListener and hands both to the inherited subscribe. Most methods take the
 * login token from the caller; the last four read it from AccountManager when they are called.
 */
package com.lorlara.pxjs.module.mine.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.utils.AccountManager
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

import io.reactivex.disposables.Disposable

import java.util.HashMap

/**
 * The class literal passed to BaseManager pairs this manager with MineApi, and every method below
 * calls MineApi members on the result of getApiService().
 */
class MineManager: BaseManager<MineApi>(MineApi::class.java) {

    /**
     * numb is forwarded as the rows query value. The returned Disposable is the caller's handle on
     * this request, as it is for every method here.
     */
    fun hotGoods(
        token: String, page: Int, numb: Int,
        listener: SubscribeListener<HotGoodsResponse>
    ): Disposable {
        // The listener is never subscribed directly: it is first wrapped in
        // ResponseSubscribeListener, and every method in this class repeats that wrapping.
        return subscribe(getApiService().hotGoods(token, page, numb), ResponseSubscribeListener(listener))
    }

    fun memberNew(
        token: String,
        listener: SubscribeListener<MemberNewResponse>
    ): Disposable {
        return subscribe(getApiService().memberNew(token), ResponseSubscribeListener(listener))
    }

    /**
     * Needs no token. All three arguments are Strings passed positionally, so swapping two of them
     * still compiles but posts the values under the wrong form keys.
     */
    fun fastConfirm(
        paysn: String, mobile_verify_code: String, out_trade_no: String,
        listener: SubscribeListener<BaseEntry<Any>>
    ): Disposable {
        return subscribe(
            getApiService().fastConfirm(paysn, mobile_verify_code, out_trade_no),
            ResponseSubscribeListener(listener)
        )
    }


    /**
     * 我的界面接口
     */
    fun userCenter(
        token: String,
        listener: SubscribeListener<UserCenterResponse>
    ): Disposable {
        // The token is passed through unchanged; no emptiness check happens here, so a blank token
        // reaches the server as is.
        return subscribe(
            getApiService().userCenter(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 修改用户信息
     */
    fun userInfoEdit(
        token: String, nickname: String, birthday: String,
        gender: String, province: Int, city: Int, district: Int, avatar: String,
        listener: SubscribeListener<EditUserInfoResponse>
    ): Disposable {
        // Forwards to userInfoChange, which has a different name on the API side. province, city
        // and district are all Int and positional, so any reordering compiles and silently posts
        // the wrong ids.
        return subscribe(
            getApiService().userInfoChange(token, nickname, birthday, gender, province, city, district, avatar),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * numb becomes the rows query value of api/user/moneylog.
     */
    fun balanceList(
        token: String, page: Int, numb: Int,
        listener: SubscribeListener<BalanceListResponse>
    ): Disposable {
        return subscribe(
            getApiService().balanceList(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Takes only the listener, since MineApi.userBank has no parameters.
     */
    fun userBank(
        listener: SubscribeListener<UserBankBean>
    ): Disposable {
        return subscribe(
            getApiService().userBank(),
            ResponseSubscribeListener(listener)
        )
    }

    fun recharge(
        map: HashMap<String, String>,
        listener: SubscribeListener<OrderPayResponse>
    ): Disposable {
        return subscribe(
            getApiService().recharge(map),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Calls getWithdrawConfig, the api/user endpoint. memberWithdrawConfig further down calls
     * MineApi.withdrawConfig, the api/member one, so the names cross over between the two classes.
     */
    fun withdrawConfig(
        token: String,
        listener: SubscribeListener<WithdrawConfigResponse>
    ): Disposable {
        return subscribe(
            getApiService().getWithdrawConfig(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * money is a String posted as given, so the caller formats the amount. withdrawToken fills the
     * __token__ field, which is separate from the login token.
     */
    fun withdraw(
        token: String, money: String, type: String, withdrawToken: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            getApiService().withdraw(token, money, type, withdrawToken),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * 退出登录
     */
    fun logout(token: String, listener: SubscribeListener<BaseResponse>): Disposable {
        return subscribe(
            getApiService().logout(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * type is forwarded as a raw String for the type query value.
     */
    fun collectionList(
        token: String,
        page: Int,
        rows: Int,
        type: String,
        listener: SubscribeListener<CollectionListResponse>
    ): Disposable {
        return subscribe(
            getApiService().collectionList(token, page, rows, type),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * collectionIds travels as the single collect_id form field, so the caller must combine
     * several ids into one string beforehand.
     */
    fun cancelCollection(
        token: String,
        collectionIds: String,
        type: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            getApiService().cancelCollection(token, collectionIds, type),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Takes five Int arguments in a row. useType, apiType, status, page and rows must keep this
     * order when forwarded, because a swap compiles and silently changes the query.
     */
    fun couponList(
        token: String,
        useType: Int,
        apiType: Int,
        status: Int,
        page: Int,
        rows: Int,
        listener: SubscribeListener<CouponListResponse>
    ): Disposable {
        return subscribe(
            getApiService().couponList(token, useType, apiType, status, page, rows),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * useType, page and rows are all Int and positional, so they must stay in the API method's
     * order.
     */
    fun couponCenter(
        token: String,
        useType: Int,
        page: Int,
        rows: Int,
        listener: SubscribeListener<CouponCenterResponse>
    ): Disposable {
        return subscribe(
            getApiService().couponCenter(token, useType, page, rows),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * id is a Long and is posted as the id form field next to the token.
     */
    fun getCoupon(
        token: String,
        id: Long,
        listener: SubscribeListener<CouponGetResponse>
    ): Disposable {
        return subscribe(getApiService().getCoupon(token, id), ResponseSubscribeListener(listener))
    }

    fun visitLog(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<VisitLogResponse>
    ): Disposable {
        return subscribe(getApiService().visitLog(token, page, numb), ResponseSubscribeListener(listener))
    }

    /**
     * Calls MineApi.publishList; numb becomes the rows query value.
     */
    fun publishArticleList(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<PublishListResponse>
    ): Disposable {
        return subscribe(
            getApiService().publishList(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Maps to MineApi.deleteArticle. The reply type is DeleteArticleResponse rather than the
     * generic BaseResponse.
     */
    fun deletePublishArticle(
        token: String,
        id: Long,
        listener: SubscribeListener<DeleteArticleResponse>
    ): Disposable {
        return subscribe(
            getApiService().deleteArticle(token, id),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * code is forwarded unchanged as the code form field alongside the token.
     */
    fun bindWeChat(
        token: String,
        code: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            getApiService().bindWeChat(token, code),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Calls getUserBindData, which is the api/user/security endpoint.
     */
    fun userBind(
        token: String,
        listener: SubscribeListener<UserBindResponse>
    ): Disposable {
        return subscribe(
            getApiService().getUserBindData(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * name and account are both Strings posted as given, so their order must match bindAliPay on
     * the API.
     */
    fun bindAliPay(
        token: String,
        name: String,
        account: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            getApiService().bindAliPay(token, name, account),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Takes no token or arguments; only the listener is needed. The same holds for guideList and
     * unsubscribe below.
     */
    fun aboutUs(listener: SubscribeListener<AboutUsResponse>): Disposable {
        return subscribe(
            getApiService().aboutUs(),
            ResponseSubscribeListener(listener)
        )
    }

    fun guideList(listener: SubscribeListener<GuideListResponse>): Disposable {
        return subscribe(
            getApiService().guideList(),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Named after the api/user/unsubscribe endpoint. It issues a request and does not dispose of
     * anything itself.
     */
    fun unsubscribe(listener: SubscribeListener<BaseResponse>): Disposable {
        return subscribe(
            getApiService().unsubscribe(),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * ids must already be one joined string, because it is posted as a single form field.
     */
    fun deleteVisitLog(
        token: String,
        ids: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            getApiService().deleteVisitLog(token, ids),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * numb is forwarded as the rows query value for system notifications.
     */
    fun notification(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<NotificationResponse>
    ): Disposable {
        return subscribe(
            getApiService().notification(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    fun refundList(
        token: String,
        page: Int,
        rows: Int,
        listener: SubscribeListener<RefundListResponse>
    ): Disposable {
        return subscribe(
            getApiService().refundList(token, page, rows),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Calls MineApi.withdrawConfig, the api/member endpoint, not the getWithdrawConfig used by
     * withdrawConfig above.
     */
    fun memberWithdrawConfig(
        token: String,
        listener: SubscribeListener<WithdrawConfigResponse>
    ): Disposable {
        return subscribe(
            getApiService().withdrawConfig(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * The member counterpart of withdraw: the same four arguments in the same order, posted under
     * api/member.
     */
    fun memberWithdraw(
        token: String, money: String, type: String, withdrawToken: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            getApiService().memberWithdraw(token, money, type, withdrawToken),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Has no token parameter. AccountManager.getToken() is read when this method runs, so the
     * request uses whatever token AccountManager holds at that moment. The same applies to the
     * three methods below.
     */
    fun memberWithdrawList(
        page: Int,
        rows: Int,
        date: String,
        listener: SubscribeListener<WithdrawListResponse>
    ): Disposable {
        return subscribe(
            getApiService().memberWithdrawList(AccountManager.getToken(), page, rows, date),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Reads the recharge log but shares WithdrawListResponse with the two withdraw lists.
     */
    fun memberRechargeList(
        page: Int,
        rows: Int,
        date: String,
        listener: SubscribeListener<WithdrawListResponse>
    ): Disposable {
        return subscribe(
            getApiService().memberRechargeList(AccountManager.getToken(), page, rows, date),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * The api/user counterpart of memberWithdrawList, using the same stored token and date string.
     */
    fun withdrawList(
        page: Int,
        rows: Int,
        date: String,
        listener: SubscribeListener<WithdrawListResponse>
    ): Disposable {
        return subscribe(
            getApiService().withdrawList(AccountManager.getToken(), page, rows, date),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Takes only the listener; the token comes from AccountManager at call time.
     */
    fun getReferrer(
        listener: SubscribeListener<ReferrerResponse>
    ): Disposable {
        return subscribe(
            getApiService().getReferrer(AccountManager.getToken()),
            ResponseSubscribeListener(listener)
        )
    }


}
