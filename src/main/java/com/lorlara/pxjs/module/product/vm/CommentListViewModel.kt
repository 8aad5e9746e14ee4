/*
 * Loads a goods item's comments page by page through ProductManager, keeping the next page number
 * in page; goodsId and type must be set before commentList is called.
 */
package com.lorlara.pxjs.module.product.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.product.entity.CommentListResponse
import com.lorlara.pxjs.module.product.model.ProductManager

class CommentListViewModel(application: Application) : BaseViewModel(application) {

    private val manager = ProductManager()

    val commentListLiveData = MutableLiveData<HttpResponse<CommentListResponse>>()

    var goodsId: Long = 0L
    var type: Int = 0
    private val numb = 20
    var page = 1
        private set

    fun commentList(restart: Boolean) {

        val subscribeListener = object : ViewModelSubscribeListener<CommentListResponse>(commentListLiveData) {
            override fun onSuccess(resp: CommentListResponse) {
                // E.g. 20 items gives hasMore true and 13 gives false; loadMore marks any page
                // after the first, and page rises only on success, so a failed request repeats the
                // same page.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }

        if (restart) {
            page = 1
        }
        getDispose().add(
            manager.commentList(goodsId, type, page, numb, subscribeListener)
        )

    }

}
