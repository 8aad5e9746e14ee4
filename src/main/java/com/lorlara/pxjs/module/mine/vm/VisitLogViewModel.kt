/*
 * Pages through the account's visit log 20 entries at a time and deletes chosen entries, with
 * separate LiveData for list results and delete results. getVisitLogList sets its flags from each
 * response, then moves page on after success.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.mine.entity.VisitLogResponse
import com.lorlara.pxjs.module.mine.model.MineManager

class VisitLogViewModel(application: Application) : BaseViewModel(application) {

    private val manager = MineManager()

    private val numb = 20

    var page = 1
        private set

    val visitLogLiveData = MutableLiveData<HttpResponse<VisitLogResponse>>()

    val deleteLogLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    fun getVisitLogList(restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<VisitLogResponse>(visitLogLiveData) {
            override fun onSuccess(resp: VisitLogResponse) {
                // Example: on page 2, a 20-entry reply gives hasMore true and loadMore true, then
                // page becomes 3.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        val d = manager.visitLog(AccountManager.token, page, numb, listener)
        dispose.add(d)
    }

    fun deleteVisitLog(ids: String) {
        // An empty id string sends no request, so deleteLogLiveData receives nothing for that
        // call.
        if (ids.isEmpty()) return
        val l = ViewModelSubscribeListener<BaseResponse>(deleteLogLiveData)
        val d = manager.deleteVisitLog(AccountManager.token, ids, l)
        dispose.add(d)
    }
}
