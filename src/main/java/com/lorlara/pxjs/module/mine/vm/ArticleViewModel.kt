/*
 * Pages through the user's published articles and deletes single articles through MineManager, and
 * each result reaches observers through its own LiveData. Paging works by counter: restart resets
 * page to 1 before the request is sent, and page advances only in onSuccess.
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

class ArticleViewModel(application: Application) : BaseViewModel(application) {
    private val manager = MineManager()
    val articleListLiveData = MutableLiveData<HttpResponse<PublishListResponse>>()
    val deleteArticleLiveData = MutableLiveData<HttpResponse<DeleteArticleResponse>>()
    private val numb = 20
    var page: Int = 1
        private set

    fun getPublishArticle(restart: Boolean) {
        val listener = object :
            ViewModelSubscribeListener<PublishListResponse>(articleListLiveData) {
            override fun onSuccess(resp: PublishListResponse) {
                // Both flags are set on resp before super.onSuccess hands it on, and page++ runs
                // only afterwards. On a restarted load, for example, loadMore is computed with
                // page still 1 and is false, and page then becomes 2.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) {
            page = 1
        }
        val disposable = manager.publishArticleList(AccountManager.getToken(), page, numb, listener)
        getDispose().add(disposable)
    }

    fun deleteArticle(id: Long, uiPosition: Int) {
        val listener = object :
            ViewModelSubscribeListener<DeleteArticleResponse>(deleteArticleLiveData) {
            override fun onSuccess(resp: DeleteArticleResponse) {
                // The caller's uiPosition is attached to the response, so observers of
                // deleteArticleLiveData can match the result to the item they asked to delete
                // without keeping their own record.
                resp.uiPosition = uiPosition
                super.onSuccess(resp)
            }
        }
        val disposable = manager.deletePublishArticle(AccountManager.getToken(), id, listener)
        getDispose().add(disposable)
    }

}
