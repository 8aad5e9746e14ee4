/*
 * Gives callers one method per FindApi call. Each method builds the matching Observable from
 * apiService with its arguments unchanged and wraps the caller's SubscribeListener in a
 * ResponseSubscribeListener. It hands both to the inherited subscribe and returns the Disposable.
 * This class keeps no state of its own, so calls are independent, and each caller owns the
 * Disposable it gets and can dispose it to cancel.
 */
package com.lorlara.pxjs.module.find.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.pxjs.module.find.entity.AssociateProductResponse
import com.lorlara.pxjs.module.find.entity.BaseLikeResponse
import com.lorlara.pxjs.module.find.entity.FindArticleResponse
import com.lorlara.pxjs.module.find.entity.FindCommentResponse
import com.lorlara.pxjs.module.find.entity.FindListResponse

import io.reactivex.disposables.Disposable

class FindManager(clazz: Class<FindApi>) : BaseManager<FindApi>(clazz) {
    fun findList(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<FindListResponse>
    ): Disposable {
        // The caller's listener is reached only through the ResponseSubscribeListener wrapper,
        // never subscribed directly.
        return subscribe(apiService.findList(token, page, numb), ResponseSubscribeListener(listener))
    }

    fun findDetail(
        token: String,
        id: Int,
        listener: SubscribeListener<FindArticleResponse>
    ): Disposable {
        return subscribe(apiService.findArticleDetail(token, id), ResponseSubscribeListener(listener))
    }

    fun findArticleCommentList(
        token: String,
        id: Int,
        page: Int,
        numb: Int,
        listener: SubscribeListener<FindCommentResponse>
    ): Disposable {
        // Arguments keep the interface order (token, id, page, numb); swapping page and numb would
        // still compile.
        return subscribe(apiService.findArticleCommentList(token, id,page, numb), ResponseSubscribeListener(listener))
    }

    fun commentCommit(
        token: String,
        id: Int,
        commentId: Int,
        content: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(apiService.commentCommit(token, id,commentId, content), ResponseSubscribeListener(listener))
    }

    fun likeFind(
        token: String,
        id: Int,
        commentId: Int,
        type: Int,
        listener: SubscribeListener<BaseLikeResponse>
    ): Disposable {
        return subscribe(apiService.likeFind(token, id,commentId, type), ResponseSubscribeListener(listener))
    }

    fun deleteComment(
        token: String,
        id: Int,
        commentId: Int,
        listener: SubscribeListener<BaseLikeResponse>
    ): Disposable {
        // Deleting a comment reports back with the same BaseLikeResponse type as likeFind.
        return subscribe(apiService.deleteComment(token, id,commentId), ResponseSubscribeListener(listener))
    }

    fun associateProductList(
        token: String,
        page: Int,
        numb: Int,
        searchKey: String,
        listener: SubscribeListener<AssociateProductResponse>
    ): Disposable {
        // searchKey is always passed explicitly here, so the interface default never applies; pass
        // an empty string for an unfiltered list.
        return subscribe(apiService.associateProductList(token, page, numb, searchKey), ResponseSubscribeListener(listener))
    }

    fun publishArticle(
        token: String,
        content: String,
        images: String,
        goodsId: Long,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(apiService.publishArticle(token, content,images, goodsId), ResponseSubscribeListener(listener))
    }

}
