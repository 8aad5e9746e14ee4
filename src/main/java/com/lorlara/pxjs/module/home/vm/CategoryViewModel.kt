/*
 * Loads the category tree, paged product search results and share info through HomeManager, and
 * publishes each result on its own LiveData. Product search pages through results 20 at a time.
 * The page number moves forward only after a successful response. A restart resets the page to 1
 * and bumps a generation counter, so replies to earlier searches are dropped. Every request's
 * disposable goes into getDispose().
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.home.entity.CategoryAllResponse
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.pxjs.module.home.entity.SearchProductResponse
import com.lorlara.pxjs.module.home.entity.ShareInfoResponse
import com.lorlara.pxjs.module.home.model.HomeManager

class CategoryViewModel(application: Application) : BaseViewModel(application) {
    private val homeManager = HomeManager()
    val categoryAllLiveData = MutableLiveData<HttpResponse<CategoryAllResponse>>()
    val productListLiveData = MutableLiveData<HttpResponse<SearchProductResponse>>()
    val shareInfoLiveData = MutableLiveData<HttpResponse<ShareInfoResponse>>()
    /**
     * Page size sent with each search. A page shorter than this marks the end of the results.
     */
    private val numb = 20
    var page = 1
        private set
    private var searchGeneration = 0

    fun searchProduct(
        token: String,
        shopId: Int,
        catId: Int,
        shopCatId: Int,
        sort: String,
        asc: Boolean,
        type: Int,
        searchKey: String,
        restart: Boolean = false
    ) {
        if (restart) {
            page = 1
            // Bumping the generation makes in-flight replies from the previous search fail the
            // check in onSuccess. For example, a page-3 reply for an old sort that arrives after
            // the restart is ignored and does not advance page.
            searchGeneration++
        }
        val generation = searchGeneration
        val disposable = homeManager.searchProduct(
            token, shopId, catId, shopCatId, sort,
            if (asc) "asc" else "desc",
            type, searchKey, page, numb,
            object : ViewModelSubscribeListener<SearchProductResponse>(productListLiveData) {
                override fun onSuccess(response: SearchProductResponse) {
                    // A response from before the latest restart no longer belongs to this list.
                    if (generation != searchGeneration) return
                    // Exactly 20 items still counts as more. So a result count that is a multiple
                    // of 20 ends with one extra, empty page.
                    val hasMore = response.data.size >= numb
                    response.hasMore = hasMore
                    // page has not been advanced yet, so this describes the page just fetched: it
                    // is false only for page 1.
                    response.loadMore = page > 1
                    super.onSuccess(response)
                    // page advances only after success, so a failed request leaves it unchanged
                    // and the next call asks for the same page.
                    page += 1
                }
            }
        )
        getDispose().add(disposable)
    }

    fun categoryAll() {
        val disposable = homeManager.categoryAll(
            object : ViewModelSubscribeListener<CategoryAllResponse>(categoryAllLiveData) {
                override fun onSuccess(response: CategoryAllResponse) {
                    response.data.forEach { dto ->
                        dto.child.forEach { child ->
                            // Only a mutable child list can be used as the tree's child nodes
                            child.childNode = child.child as? MutableList<BaseNode>
                        }
                    }
                    super.onSuccess(response)
                }
            }
        )
        getDispose().add(disposable)
    }

    fun shareInfo(id: Long) {
        val disposable = homeManager.shareInfo(AccountManager.getToken(), id, ViewModelSubscribeListener(shareInfoLiveData))
        getDispose().add(disposable)
    }
}
