/*
 * Backs a list of the account's published articles with paged loading and a delete call. Each
 * result is delivered through its own LiveData.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.mine.entity.DeleteArticleResponse
import com.lorlara.pxjs.module.mine.entity.PublishListResponse
import com.lorlara.pxjs.module.mine.model.MineManager

class PublishViewModel(application: Application) : BaseViewModel(application) {

    private val manager = MineManager()

    val publishListLiveData = MutableLiveData<HttpResponse<PublishListResponse>>()

    val deleteArticleLiveData = MutableLiveData<HttpResponse<DeleteArticleResponse>>()

    private var page = 1

    private val numb = 20


    fun getPublishList(restart: Boolean = false) {
        val l =
            object : ViewModelSubscribeListener<PublishListResponse>(publishListLiveData) {
                override fun onSuccess(resp: PublishListResponse) {
                    // A full page means more may follow. With numb at 20, a 20-item page gives
                    // hasMore true and a 7-item page gives false. loadMore reads page when the
                    // callback runs, so page 1 gives false.
                    resp.hasMore = resp.data.size >= numb
                    resp.loadMore = page > 1
                    super.onSuccess(resp)
                    // Advanced only on success and after the result is handed on, so the next call
                    // asks for the following page.
                    page++
                }
            }
        if (restart) page = 1
        val d = manager.publishArticleList(AccountManager.token, page, numb, l)
        dispose.add(d)
    }

    fun deleteArticle(id: Long) {
        val l = ViewModelSubscribeListener<DeleteArticleResponse>(deleteArticleLiveData)
        // The returned handle is added to dispose like the list request, and the outcome for this
        // id goes to deleteArticleLiveData.
        val d = manager.deletePublishArticle(AccountManager.token, id, l)
        dispose.add(d)
    }
}
