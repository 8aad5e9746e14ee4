/*
 * Loads distribution-member data (invites, rebate logs, rebate statistics, member orders, order
 * detail, receipt confirmation and shipping tracking) through MemberManager and publishes each
 * result to its own LiveData. The three paged lists share one page counter and the page size numb.
 * Each request sends the current page, and a successful response sets hasMore and loadMore and
 * then advances page. Because the counter is shared, a caller switching to another list must pass
 * restart = true so that list starts at page 1. Order detail leads into a shipping query when the
 * response carries tracking data, and every subscription is added to dispose.
 */
package com.lorlara.pxjs.module.member.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.QueryShippingResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.InviteResponse
import com.lorlara.pxjs.module.member.entity.MemberOrderDetailResponse
import com.lorlara.pxjs.module.member.entity.MemberOrderResponse
import com.lorlara.pxjs.module.member.entity.RebateLogResponse
import com.lorlara.pxjs.module.member.entity.RebateStatisticsResponse
import com.lorlara.pxjs.module.member.model.MemberManager

class MemberListViewModel(application: Application) : BaseViewModel(application) {
    private val manager = MemberManager()
    val inviteListLiveData = MutableLiveData<HttpResponse<InviteResponse>>()
    val rebateListLiveData = MutableLiveData<HttpResponse<RebateLogResponse>>()
    val rebateStatisticsLiveData = MutableLiveData<HttpResponse<RebateStatisticsResponse>>()
    val orderListLiveData = MutableLiveData<HttpResponse<MemberOrderResponse>>()
    val memberOrderDetailLiveData = MutableLiveData<HttpResponse<MemberOrderDetailResponse>>()
    val memberReceiveLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val shippingLiveData = MutableLiveData<HttpResponse<QueryShippingResponse>>()
    /**
     * Rows requested per page; also the threshold that decides whether another page may exist.
     */
    private val numb = 20
    /**
     * Next page to request, shared by inviteList, rebateList and orderList; it starts at 1 and is
     * changed only by restart or by a successful paged response.
     */
    var page = 1
        private set

    fun inviteList(type: Int, restart: Boolean = false) {
        val subscribe = object : ViewModelSubscribeListener<InviteResponse>(inviteListLiveData) {
            override fun onSuccess(resp: InviteResponse) {
                // A full page implies more may follow: 20 rows gives hasMore true, 13 rows gives
                // false, so the list stops loading.
                resp.hasMore = resp.data.size >= numb
                // Page 1 means a fresh load that replaces the list; any later page is appended.
                resp.loadMore = page > 1
                super.onSuccess(resp)
                // The counter advances only after the response is posted, so a failed request is
                // retried with the same page on the next call.
                page++
            }
        }
        // The reset happens before the request is built, so this call asks for page 1.
        if (restart)
            page = 1
        manager.inviteList(AccountManager.token, page, rows = numb, type = type, subscribe).run { dispose.add(this) }
    }

    /**
     * type and time are passed to rebateLog unchanged, together with the shared page and numb.
     */
    fun rebateList(type: Int, time: String, restart: Boolean = false) {
        val subscribe = object : ViewModelSubscribeListener<RebateLogResponse>(rebateListLiveData) {
            override fun onSuccess(resp: RebateLogResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart)
            page = 1
        manager.rebateLog(AccountManager.token, page, numb, type, time, subscribe).run { dispose.add(this) }
    }

    fun rebateStatistics() {
        val subscribe = object : ViewModelSubscribeListener<RebateStatisticsResponse>(rebateStatisticsLiveData) {
            override fun onSuccess(resp: RebateStatisticsResponse) {
                // Each period gets its display label before posting; a null data or a missing
                // period is skipped by the safe calls.
                getApplication<Application>().run {
                    resp.data?.today?.typeString = getString(R.string.income_today)
                    resp.data?.yesterday?.typeString = getString(R.string.income_yesterday)
                    resp.data?.month?.typeString = getString(R.string.income_month)
                    resp.data?.lastMonth?.typeString = getString(R.string.income_last_month)
                    resp.data?.total?.typeString = getString(R.string.income_all)
                }
                super.onSuccess(resp)
            }
        }
        manager.rebateStatistics(AccountManager.token, subscribe).run { dispose.add(this) }
    }

    fun orderList(restart: Boolean = false) {
        val subscribe = object : ViewModelSubscribeListener<MemberOrderResponse>(orderListLiveData) {
            override fun onSuccess(resp: MemberOrderResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart)
            page = 1
        manager.memberOrderList(AccountManager.token, page, numb, subscribe).run { dispose.add(this) }
    }

    /**
     * 分销订单详情
     */
    fun memberOrderDetail(orderId: Long) {
        val subscribe = object : ViewModelSubscribeListener<MemberOrderDetailResponse>(memberOrderDetailLiveData) {
            override fun onSuccess(resp: MemberOrderDetailResponse) {
                super.onSuccess(resp)
                // The detail is posted first, and the shipping query runs only when both the
                // tracking number and the carrier code are non-empty.
                if (!resp.data?.shippingNo.isNullOrEmpty() && !resp.data?.shippingCode.isNullOrEmpty()) {
                    queryShipping(resp.data?.shippingNo ?: "", resp.data?.shippingCode ?: "")
                }
            }
        }
        manager.memberOrderDetail(AccountManager.token, orderId, subscribe).run { dispose.add(this) }
    }

    /**
     * 签收
     */
    fun memberReceive(orderId: Long) {
        // A plain listener with no post-processing posts the receipt result as received.
        val subscribe = ViewModelSubscribeListener(memberReceiveLiveData)
        manager.memberReceive(AccountManager.token, orderId, subscribe).run { dispose.add(this) }
    }

    /**
     * 查询物流
     */
    fun queryShipping(shippingNo: String, shippingCode: String) {
        // The result goes to shippingLiveData, whether this is called directly or from
        // memberOrderDetail.
        manager.queryShipping(AccountManager.token, shippingNo, shippingCode, ViewModelSubscribeListener(shippingLiveData)).run { dispose.add(this) }
    }

}
