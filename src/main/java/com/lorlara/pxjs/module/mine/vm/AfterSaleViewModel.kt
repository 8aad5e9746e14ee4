/*
 * Loads the signed-in user's refund list page by page through MineManager and publishes each
 * result through refundListLiveData. The page counter lives here and moves forward only after a
 * successful response, so a failed request can be retried for the same page.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.mine.entity.RefundListResponse
import com.lorlara.pxjs.module.mine.model.MineManager

/**
 * Description: 售后
 */
class AfterSaleViewModel(application: Application) : BaseViewModel(application) {
    private val manager = MineManager()

    val refundListLiveData = MutableLiveData<HttpResponse<RefundListResponse>>()
    fun list(restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<RefundListResponse>(refundListLiveData) {
            override fun onSuccess(resp: RefundListResponse) {
                // A full page means more may follow. With numb 20, a reply of 20 items sets
                // hasMore true and one of 7 sets it false. loadMore is read before page++, so the
                // first page reports false.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) {
            page = 1
        }
        val disposable = manager.refundList(AccountManager.getToken(), page, numb, listener)
        getDispose().add(disposable)
    }

    private val numb = 20
    var page: Int = 1
        private set

}
