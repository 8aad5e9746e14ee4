/*
 * Holds a shop screen's data: shop detail, follow toggling, the shop's category tree and a paged
 * product list. Each is fetched through HomeManager with a ViewModelSubscribeListener bound to a
 * LiveData, and the subscription is added to dispose. searchProduct keeps page and
 * searchGeneration as shared paging state; pass restart = true to start again from page 1.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.home.entity.SearchProductResponse
import com.lorlara.pxjs.module.home.entity.ShopCategoryResponse
import com.lorlara.pxjs.module.home.entity.ShopEntity
import com.lorlara.pxjs.module.home.entity.ShopFollowResponse
import com.lorlara.pxjs.module.home.entity.ShopResponse
import com.lorlara.pxjs.module.home.model.HomeManager

class ShopViewModel(application: Application) : BaseViewModel(application) {
    private val homeManager = HomeManager()
    val shopLiveData = MutableLiveData<HttpResponse<ShopResponse>>()
    val followLiveData = MutableLiveData<HttpResponse<ShopFollowResponse>>()
    val shopAllProductLiveData = MutableLiveData<HttpResponse<SearchProductResponse>>()
    private val numb = 20
    var page = 1
        private set
    /**
     * Bumped on every restart. Each search request captures its value so that late replies from an
     * older search are dropped.
     */
    private var searchGeneration = 0
    var shop: ShopEntity? = null

    fun shopDetail(token: String, shopId: Int) {
        val d = homeManager.shopDetail(token, shopId, ViewModelSubscribeListener(shopLiveData))
        dispose.add(d)
    }

    fun followShop(token: String, shopId: Int, isCurrentFollow: Boolean) {
        val d = homeManager.followShop(token, shopId, object : ViewModelSubscribeListener<ShopFollowResponse>(followLiveData) {
            override fun onSuccess(resp: ShopFollowResponse) {
                // Flip the follow state locally and report the new state back in the response
                shopLiveData.value?.response?.data?.let {
                    it.isCollect = !isCurrentFollow
                    if (isCurrentFollow) it.collectCount-- else it.collectCount++
                    resp.isFollow = it.isCollect
                    resp.followCount = it.collectCount
                }
                // If shop is also set, it gets the same flip. resp then carries shop's values,
                // since this block runs last.
                shop?.let {
                    it.isCollect = !isCurrentFollow
                    if (isCurrentFollow) it.collectCount-- else it.collectCount++
                    resp.isFollow = it.isCollect
                    resp.followCount = it.collectCount
                }
                super.onSuccess(resp)
            }
        })
        dispose.add(d)
    }

    private val cateLiveData = MutableLiveData<HttpResponse<ShopCategoryResponse>>()
    fun shopCate(shopId: Int): MutableLiveData<HttpResponse<ShopCategoryResponse>> {
        val d = homeManager.shopCate(shopId, object : ViewModelSubscribeListener<ShopCategoryResponse>(cateLiveData) {
            override fun onSuccess(resp: ShopCategoryResponse) {
                // Copies each category's child list into childNode so the category tree can be
                // shown as BaseNode nodes.
                resp.data.forEach { it.childNode = it.child as MutableList<BaseNode> }
                super.onSuccess(resp)
            }
        })
        dispose.add(d)
        return cateLiveData
    }

    fun searchProduct(shopId: Int, restart: Boolean = false) {
        if (restart) {
            page = 1
            searchGeneration++
        }
        val generation = searchGeneration
        val d = homeManager.searchProduct(AccountManager.getToken(), shopId, 0, 0, "weigh", "asc", 0, "", page, numb, object : ViewModelSubscribeListener<SearchProductResponse>(shopAllProductLiveData) {
            override fun onSuccess(resp: SearchProductResponse) {
                // A response from before the latest restart no longer belongs to this list.
                if (generation != searchGeneration) return
                // A full page of numb (20) items means more may follow; a reply with 15 items
                // marks the end.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                // Incremented only after the listener gets the response, so loadMore above used
                // the page just loaded. For example, page 1 gives loadMore false, and page then
                // becomes 2.
                page++
            }
        })
        dispose.add(d)
    }
}
