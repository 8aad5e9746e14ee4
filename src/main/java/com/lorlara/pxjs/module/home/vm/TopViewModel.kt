/*
 * Loads a top-list summary and a paged list of top products, each bound to its own LiveData and
 * registered in dispose. A successful summary load resets page and fetches the first product page,
 * so the two lists refresh together.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.home.entity.TopDataResponse
import com.lorlara.pxjs.module.home.entity.TopProductResponse
import com.lorlara.pxjs.module.home.model.HomeManager

class TopViewModel(application: Application) : BaseViewModel(application) {
    private val homeManager = HomeManager()
    val topLiveData = MutableLiveData<HttpResponse<TopDataResponse>>()
    val topProductLiveData = MutableLiveData<HttpResponse<TopProductResponse>>()
    var page: Int = 1
    private val numb = 20

    fun topData(token: String) {
        val d = homeManager.topData(token, object : ViewModelSubscribeListener<TopDataResponse>(topLiveData) {
            override fun onSuccess(resp: TopDataResponse) {
                super.onSuccess(resp)
                // Resetting here lets topProduct run with restart false and still load page 1.
                page = 1
                topProduct(token, false)
            }
        })
        dispose.add(d)
    }

    fun topProduct(token: String, restart: Boolean = false) {
        if (restart) page = 1
        val d = homeManager.topProduct(token, page, numb, object : ViewModelSubscribeListener<TopProductResponse>(topProductLiveData) {
            override fun onSuccess(resp: TopProductResponse) {
                // The literal 20 matches numb; a full page means more may follow.
                resp.hasMore = resp.data.size >= 20
                resp.loadMore = page > 1
                super.onSuccess(resp)
                // Advanced after the response is passed on, so loadMore is true from the second
                // page on.
                page++
            }
        })
        dispose.add(d)
    }
}
