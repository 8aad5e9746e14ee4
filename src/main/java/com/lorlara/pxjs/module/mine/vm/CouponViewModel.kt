/*
 * Loads the user's coupon list and the coupon center in pages, and claims single coupons, all
 * through MineManager with AccountManager.token. Each request's listener is tied to its own
 * LiveData, and each Disposable goes into dispose. status, apiType and useType are read when a
 * request is built, so they must be set before calling. couponList and couponCenterList share one
 * page counter, which moves on only after a successful response.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.mine.entity.CouponCenterResponse
import com.lorlara.pxjs.module.mine.entity.CouponGetResponse
import com.lorlara.pxjs.module.mine.entity.CouponListResponse
import com.lorlara.pxjs.module.mine.model.MineManager

class CouponViewModel(application: Application) : BaseViewModel(application) {


    private val mineManager = MineManager()


    val couponListLiveData = MutableLiveData<HttpResponse<CouponListResponse>>()

    val couponCenterListLiveData = MutableLiveData<HttpResponse<CouponCenterResponse>>()

    val getCouponLiveData = MutableLiveData<HttpResponse<CouponGetResponse>>()

    private val numb = 20

    var status = 0
    var apiType = 0
    var useType = 0


    /**
     * Shared by both paged loaders. Switching between them without restart = true continues from
     * the other list's page.
     */
    var page: Int = 1
        private set

    fun couponList(restart: Boolean = false) {
        val listener: ViewModelSubscribeListener<CouponListResponse> =
            object : ViewModelSubscribeListener<CouponListResponse>(couponListLiveData) {
                override fun onSuccess(data: CouponListResponse) {
                    // For example, 20 items gives hasMore true and 7 gives false. loadMore uses
                    // page before the increment, so page 1 yields false and page then becomes 2.
                    data.hasMore = (data.data.size >= numb)
                    data.loadMore = (page > 1)
                    super.onSuccess(data)
                    page++
                }
            }
        // The reset comes before the request, so page 1 is sent. A failed request leaves page
        // unchanged, so the next call repeats that page.
        if (restart) page = 1
        val disposable =
            mineManager.couponList(
                AccountManager.token,
                useType,
                apiType,
                status,
                page,
                numb,
                listener
            )
        dispose.add(disposable)
    }

    /**
     * 优惠卷中心
     */
    fun couponCenterList(restart: Boolean = false) {
        val listener: ViewModelSubscribeListener<CouponCenterResponse> =
            object : ViewModelSubscribeListener<CouponCenterResponse>(couponCenterListLiveData) {
                override fun onSuccess(data: CouponCenterResponse) {
                    data.hasMore = (data.data.size >= numb)
                    data.loadMore = (page > 1)
                    super.onSuccess(data)
                    page++
                }
            }
        if (restart) page = 1
        // Only useType filters this request. status and apiType are not sent here.
        val disposable = mineManager.couponCenter(
            AccountManager.token,
            useType,
            page,
            numb,
            listener
        )
        dispose.add(disposable)
    }

    fun getCoupon(id: Long, uiPosition: Int) {
        val listener = object : ViewModelSubscribeListener<CouponGetResponse>(getCouponLiveData) {
            override fun onSuccess(data: CouponGetResponse) {
                // The request sends only the coupon id, so the caller's uiPosition is attached to
                // the response to travel back with the result.
                data.uiPosition = uiPosition
                super.onSuccess(data)
            }
        }
        val disposable = mineManager.getCoupon(
            AccountManager.token,
            id,
            listener
        )
        dispose.add(disposable)
    }
}
