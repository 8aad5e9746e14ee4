/*
 * Loads the market screen's data through HomeManager and publishes each result to its own
 * LiveData: top data, categories and a paged product list. A successful marketData call resets
 * paging to page 1 and then requests the first product page, so a refresh reloads products after
 * the top data. marketCate and secondCate both publish to marketCateLiveData, so observers cannot
 * tell which call produced a response. page is shared between marketData and marketProduct, and
 * each further marketProduct call asks for whatever page the last success moved it to.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.home.entity.MarketCateResponse
import com.lorlara.pxjs.module.home.entity.TopDataResponse
import com.lorlara.pxjs.module.home.entity.TopProductResponse
import com.lorlara.pxjs.module.home.model.HomeManager

/**
 * 市场ViewModel
 */
class MarketViewModel(application: Application) : BaseViewModel(application) {

    private val homeManager = HomeManager()

    val marketLiveData = MutableLiveData<HttpResponse<TopDataResponse>>()

    fun marketData(token: String) {
        homeManager.marketData(
            token,
            object : ViewModelSubscribeListener<TopDataResponse>(marketLiveData) {
                override fun onSuccess(resp: TopDataResponse) {
                    super.onSuccess(resp)
                    // Reset before chaining, so a top-data refresh starts the product list over
                    // instead of appending to it.
                    page = 1
                    marketProduct(token)
                }
            }
        ).apply { getDispose().add(this) }
    }

    val marketCateLiveData = MutableLiveData<HttpResponse<MarketCateResponse>>()

    fun marketCate(token: String, catId: Int) {
        homeManager.marketCate(
            token,
            catId,
            object : ViewModelSubscribeListener<MarketCateResponse>(marketCateLiveData) {
                override fun onSuccess(resp: MarketCateResponse) {
                    // Marks the first category as selected before observers see the response; a
                    // null or empty category list is passed on unchanged.
                    resp.data?.category?.let {
                        if (it.isNotEmpty()) it[0].selected = true
                    }
                    super.onSuccess(resp)
                }
            }
        ).apply { getDispose().add(this) }
    }

    fun secondCate(token: String, catId: Int) {
        homeManager.secondCate(
            token,
            catId,
            object : ViewModelSubscribeListener<MarketCateResponse>(marketCateLiveData) {
                // Same selection rule as marketCate, and the result goes to the same LiveData.
                override fun onSuccess(resp: MarketCateResponse) {
                    resp.data?.category?.let {
                        if (it.isNotEmpty()) it[0].selected = true
                    }
                    super.onSuccess(resp)
                }
            }
        ).apply { getDispose().add(this) }
    }

    val marketProductLiveData = MutableLiveData<HttpResponse<TopProductResponse>>()
    /**
     * Page size, also used as the threshold for hasMore.
     */
    private val numb = 20
    /**
     * Next page to request, counting from 1.
     */
    var page = 1

    fun marketProduct(token: String) {
        homeManager.marketProduct(
            token,
            page,
            numb,
            object : ViewModelSubscribeListener<TopProductResponse>(marketProductLiveData) {
                override fun onSuccess(resp: TopProductResponse) {
                    // A full page is taken to mean more rows exist: with numb 20, 20 rows gives
                    // hasMore true and 13 gives false.
                    resp.hasMore = resp.data.size >= numb
                    // Any page after the first is marked as loadMore, so observers can append
                    // rather than replace.
                    resp.loadMore = page > 1
                    super.onSuccess(resp)
                    // page moves only on success, so a failed request asks for the same page on
                    // the next call.
                    page++
                }
            }
        ).apply { getDispose().add(this) }
    }
}
