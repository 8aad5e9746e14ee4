/*
 * Each public method turns its arguments into one MemberApi call, wraps the caller's
 * SubscribeListener in a ResponseSubscribeListener, and hands both to the inherited subscribe,
 * returning the Disposable it gives back. The class declares no fields of its own and uses only
 * the apiService it gets from BaseManager. Most methods take the token from the caller, while
 * tradeConfig reads AccountManager.token itself and config and spreadList send none. The preview
 * and submit methods build HashMaps instead of passing plain values, and leave out item_id when
 * the spec argument is -1. The submit methods also keep the token in a map separate from the order
 * fields.
 */
package com.lorlara.pxjs.module.member.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.utils.AccountManager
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

import io.reactivex.disposables.Disposable

/**
 * Binds BaseManager to MemberApi twice: as the type argument and as the class object passed to its
 * constructor. Every apiService call below is a MemberApi method, so any change to a MemberApi
 * signature has to be carried over here.
 */
class MemberManager : BaseManager<MemberApi>(MemberApi::class.java) {
    /**
     * Unlike the other methods that send a token, this one reads AccountManager.token when it is
     * called. It therefore uses whatever account is current at that moment, not a token the caller
     * holds.
     */
    fun tradeConfig(
        listener: SubscribeListener<TradeConfigEntity>
    ): Disposable {
        // Disposing the returned Disposable stops any further delivery to the listener. The same
        // holds for every method below, since they all return what subscribe returns.
        return subscribe(
            apiService.tradeConfig(AccountManager.token),
            ResponseSubscribeListener(listener)
        )
    }

    fun memberCard(
        token: String,
        listener: SubscribeListener<MemberCardResponse>
    ): Disposable {
        return subscribe(
            apiService.memberCard(token),
            ResponseSubscribeListener(listener)
        )
    }

    fun addressList(
        token: String,
        listener: SubscribeListener<AddressListResponse>
    ): Disposable {
        return subscribe(
            apiService.addressList(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Takes no token.
     */
    fun config(
        listener: SubscribeListener<ConfigResponse>
    ): Disposable {
        return subscribe(
            apiService.getConfig(),
            ResponseSubscribeListener(listener)
        )
    }

    fun memberNew(
        token: String,
        listener: SubscribeListener<MemberNewResponse>
    ): Disposable {
        return subscribe(
            apiService.memberNew(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * page and rows are forwarded unchanged with no bounds check here. Whatever paging rules
     * apply, such as the first page number or the largest row count, are left to the API.
     */
    fun memberProductList(
        token: String,
        page: Int,
        rows: Int,
        listener: SubscribeListener<MemberProductListResponse>
    ): Disposable {
        return subscribe(
            apiService.memberProductList(token, page, rows),
            ResponseSubscribeListener(listener)
        )
    }

    fun memberProduct(
        token: String,
        goodsId: Long,
        listener: SubscribeListener<MemberProductResponse>
    ): Disposable {
        return subscribe(
            apiService.memberProduct(token, goodsId),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * All seven values are forwarded by position. Their order here must match the order
     * MemberApi.memberOrderPay declares. Swapping two Long ids, such as specId and addressId,
     * would still compile and send wrong data.
     */
    fun memberOrderPay(
        token: String,
        goodsId: Long,
        goodsNum: Int,
        specId: Long,
        addressId: Long,
        payType: String,
        code: String,
        listener: SubscribeListener<OrderPayResponse>
    ): Disposable {
        return subscribe(
            apiService.memberOrderPay(token, goodsId, goodsNum, specId, addressId, payType, code),
            ResponseSubscribeListener(listener)
        )
    }

    fun defaultAddress(
        token: String,
        listener: SubscribeListener<DefaultAddressResponse>
    ): Disposable {
        return subscribe(
            apiService.getDefaultAddress(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * The argument order is page, rows, type. Other list methods below put type first, so check
     * each call site against its own signature.
     */
    fun inviteList(
        token: String,
        page: Int,
        rows: Int,
        type: Int,
        listener: SubscribeListener<InviteResponse>
    ): Disposable {
        return subscribe(
            apiService.inviteList(token, page, rows, type),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * time is a String passed through as is, with no format check here. A badly formed value only
     * shows up in the response.
     */
    fun rebateLog(
        token: String,
        page: Int,
        rows: Int,
        type: Int,
        time: String,
        listener: SubscribeListener<RebateLogResponse>
    ): Disposable {
        return subscribe(
            apiService.rebateLog(token, page, rows, type, time),
            ResponseSubscribeListener(listener)
        )
    }

    fun rebateStatistics(
        token: String,
        listener: SubscribeListener<RebateStatisticsResponse>
    ): Disposable {
        return subscribe(
            apiService.rebateStatistics(token),
            ResponseSubscribeListener(listener)
        )
    }

    fun totalIncome(
        token: String,
        listener: SubscribeListener<MemberIncomeResponse>
    ): Disposable {
        return subscribe(
            apiService.totalMemberIncome(token),
            ResponseSubscribeListener(listener)
        )
    }

    fun rewardCenter(
        token: String,
        listener: SubscribeListener<RewardCenterResponse>
    ): Disposable {
        return subscribe(
            apiService.rewardCenter(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * date is passed through as is. The method name and the MemberApi call keep the spelling
     * memberCalender.
     */
    fun memberCalender(
        token: String,
        date: String,
        listener: SubscribeListener<MemberCalendarResponse>
    ): Disposable {
        return subscribe(
            apiService.memberCalender(token, date),
            ResponseSubscribeListener(listener)
        )
    }

    fun memberOrderList(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<MemberOrderResponse>
    ): Disposable {
        return subscribe(
            apiService.memberOrderList(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    fun memberOrderDetail(
        token: String,
        orderId: Long,
        listener: SubscribeListener<MemberOrderDetailResponse>
    ): Disposable {
        return subscribe(
            apiService.memberOrderDetail(token, orderId),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * The listener is typed to BaseResponse, so the caller sees only the fields every response
     * shares and no order-specific data.
     */
    fun memberReceive(
        token: String,
        orderId: Long,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            apiService.memberReceive(token, orderId),
            ResponseSubscribeListener(listener)
        )
    }

    fun checkCode(
        token: String,
        code: String,
        listener: SubscribeListener<CheckResultResponse>
    ): Disposable {
        return subscribe(
            apiService.checkCode(token, code),
            ResponseSubscribeListener(listener)
        )
    }

    fun userCenter(
        token: String,
        listener: SubscribeListener<UserCenterResponse>
    ): Disposable {
        return subscribe(
            apiService.userCenter(token),
            ResponseSubscribeListener(listener)
        )
    }

    fun myTeam(
        token: String,
        listener: SubscribeListener<TeamResponse>
    ): Disposable {
        return subscribe(
            apiService.myTeam(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Besides config, this is the only method here that sends no token at all. It forwards only
     * type, page and numb.
     */
    fun spreadList(
        type: Int,
        page: Int,
        numb: Int,
        listener: SubscribeListener<TeamListResponse>
    ): Disposable {
        return subscribe(
            apiService.spreadList(type, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    fun doSign(
        token: String,
        listener: SubscribeListener<SignResponse>
    ): Disposable {
        return subscribe(
            apiService.doSign(token),
            ResponseSubscribeListener(listener)
        )
    }


    fun signInIndex(
        token: String,
        date: String,
        listener: SubscribeListener<SignDateResponse>
    ): Disposable {
        return subscribe(
            apiService.signInIndex(token, date),
            ResponseSubscribeListener(listener)
        )
    }

    fun scoreMallIndex(
        token: String,
        listener: SubscribeListener<ScoreMallResponse>
    ): Disposable {
        return subscribe(
            apiService.scoreMallIndex(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Parses into ScoreMallResponse, the same type scoreMallIndex uses. Code that handles one mall
     * index can handle the other, and a change to that class affects both.
     */
    fun moneyMallIndex(
        token: String,
        listener: SubscribeListener<ScoreMallResponse>
    ): Disposable {
        return subscribe(
            apiService.moneyMallIndex(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * category_id, page and numb are forwarded by position. The money variant below takes the same
     * arguments in the same order.
     */
    fun scoreMallList(
        token: String,
        category_id: Int,
        page: Int,
        numb: Int,
        listener: SubscribeListener<ScoreMallListResponse>
    ): Disposable {
        return subscribe(
            apiService.scoreMallList(token, category_id, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    fun moneyMallList(
        token: String,
        category_id: Int,
        page: Int,
        numb: Int,
        listener: SubscribeListener<ScoreMallListResponse>
    ): Disposable {
        return subscribe(
            apiService.moneyMallList(token, category_id, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * goods_id is an Int here, while memberProduct takes a Long goodsId. Ids are not
     * interchangeable between the two without conversion.
     */
    fun scoreMallDetail(
        token: String,
        goods_id: Int,
        listener: SubscribeListener<ScoreMallDetailResponse>
    ): Disposable {
        return subscribe(
            apiService.scoreMallDetail(token, goods_id),
            ResponseSubscribeListener(listener)
        )
    }


    /**
     * Parses into ScoreMallDetailResponse, the same type as scoreMallDetail.
     */
    fun moneyMallDetail(
        token: String,
        goods_id: Int,
        listener: SubscribeListener<ScoreMallDetailResponse>
    ): Disposable {
        return subscribe(
            apiService.moneyMallDetail(token, goods_id),
            ResponseSubscribeListener(listener)
        )
    }


    fun scoreOrderPreview(
        token: String,
        goods_id: Int,
        specId: Int,
        listener: SubscribeListener<OrderPreviewResponse>
    ): Disposable {
        // The request is built as a map so that item_id can be left out entirely rather than sent
        // with a placeholder value.
        val map = HashMap<String, Any>()
        map["token"] = token
        map["goods_id"] = goods_id

        // -1 means no spec selected
        if (specId != -1) {
            // Example: token "t", goods_id 12 and specId 3 give a map with three entries. specId
            // -1 gives only token and goods_id.
            map["item_id"] = specId
        }

        return subscribe(
            apiService.scoreOrderPreview(map),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Builds the same map as scoreOrderPreview but sends it to moneyOrderPreview. Both previews
     * parse into OrderPreviewResponse.
     */
    fun moneyOrderPreview(
        token: String,
        goods_id: Int,
        specId: Int,
        listener: SubscribeListener<OrderPreviewResponse>
    ): Disposable {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["goods_id"] = goods_id

        // Only -1 is treated specially. Any other value, including 0 or other negative numbers, is
        // sent as item_id.
        if (specId != -1) {
            map["item_id"] = specId
        }

        return subscribe(
            apiService.moneyOrderPreview(map),
            ResponseSubscribeListener(listener)
        )
    }

    fun submitScoreOrder(
        token: String,
        goods_id: Int,
        address_id: Int,
        pay_type: Int,
        item_id: Int,
        listener: SubscribeListener<ScoreOrderResponse>
    ): Disposable {
        // The token goes in its own map, passed as the first argument, and the order fields go in
        // map1, passed as the second. Putting the token into map1 would send it alongside the
        // order fields instead.
        val map = HashMap<String, Any>()
        map["token"] = token

        val map1 = HashMap<String, Any>()
        map1["goods_id"] = goods_id
        map1["address_id"] = address_id
        // pay_type is an Int here, while memberOrderPay takes payType as a String. The two payment
        // paths do not share one payment value type.
        map1["pay_type"] = pay_type

        // item_id uses the same -1 rule as the previews. Passing the spec value the preview was
        // built with keeps both requests consistent.
        if (item_id != -1) {
            map1["item_id"] = item_id
        }

        return subscribe(
            apiService.submitScoreOrder(map, map1),
            ResponseSubscribeListener(listener)
        )
    }


    /**
     * Builds the same two maps as submitScoreOrder and sends them to submitMoneyOrder. It also
     * parses into ScoreOrderResponse.
     */
    fun submitMoneyOrder(
        token: String,
        goods_id: Int,
        address_id: Int,
        pay_type: Int,
        item_id: Int,
        listener: SubscribeListener<ScoreOrderResponse>
    ): Disposable {
        val map = HashMap<String, Any>()
        map["token"] = token

        val map1 = HashMap<String, Any>()
        map1["goods_id"] = goods_id
        map1["address_id"] = address_id
        map1["pay_type"] = pay_type

        if (item_id != -1) {
            map1["item_id"] = item_id
        }

        return subscribe(
            apiService.submitMoneyOrder(map, map1),
            ResponseSubscribeListener(listener)
        )
    }


    /**
     * The argument order is token, type, page, numb, which differs from inviteList and rebateLog
     * where type comes after rows. Positional mistakes here would still compile because all three
     * are Int.
     */
    fun scoreLogList(
        token: String,
        type: Int,
        page: Int,
        numb: Int,
        listener: SubscribeListener<FCInfoListResponse>
    ): Disposable {
        return subscribe(
            apiService.scoreLogList(token, type, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Parses into FCInfoListResponse, the same type as scoreLogList.
     */
    fun moneyLogList(
        token: String,
        type: Int,
        page: Int,
        numb: Int,
        listener: SubscribeListener<FCInfoListResponse>
    ): Disposable {
        return subscribe(
            apiService.moneyLogList(token, type, page, numb),
            ResponseSubscribeListener(listener)
        )
    }


    /**
     * The score and money order lists both parse into FCExchangeListResponse and take the same
     * token, page and numb arguments.
     */
    fun scoreOrderList(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<FCExchangeListResponse>
    ): Disposable {
        return subscribe(
            apiService.scoreOrderList(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    fun moneyOrderList(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<FCExchangeListResponse>
    ): Disposable {
        return subscribe(
            apiService.moneyOrderList(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Sends only the token. Its FCWithdrawResponse comes before submitFCWithdraw, which needs an
     * id.
     */
    fun fcWithdraw(
        token: String,
        listener: SubscribeListener<FCWithdrawResponse>
    ): Disposable {
        return subscribe(
            apiService.fcWithdraw(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * id is forwarded unchanged. The result is a bare BaseResponse, so success or failure is all
     * the listener learns.
     */
    fun submitFCWithdraw(
        token: String,
        id: Int,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            apiService.submitFCWithdraw(token, id),
            ResponseSubscribeListener(listener)
        )
    }


    fun lotteryIndex(
        token: String,
        listener: SubscribeListener<TurntableResponse>
    ): Disposable {
        return subscribe(
            apiService.lotteryIndex(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Takes only the token, and nothing here tracks earlier calls. Each call sends a new request,
     * and any limit on repeats is left to the API.
     */
    fun lotteryDo(
        token: String,
        listener: SubscribeListener<LotteryDoResponse>
    ): Disposable {
        return subscribe(
            apiService.lotteryDo(token),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * id and address_id are both Int and forwarded by position. Swapping them would compile, so
     * keep the MemberApi order.
     */
    fun lotteryReceive(
        token: String,
        id: Int,
        address_id: Int,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(
            apiService.lotteryReceive(token, id, address_id),
            ResponseSubscribeListener(listener)
        )
    }

    /**
     * Pages with page and numb like the other list methods and parses into AwardResponse.
     */
    fun lotteryList(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<AwardResponse>
    ): Disposable {
        return subscribe(
            apiService.lotteryList(token, page, numb),
            ResponseSubscribeListener(listener)
        )
    }


}
