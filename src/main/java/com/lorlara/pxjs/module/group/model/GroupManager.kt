/*
 * Wraps each GroupApi call in the same three steps: build the Observable from getApiService(),
 * wrap the caller's listener in ResponseSubscribeListener, and hand both to BaseManager.subscribe.
 * It returns the resulting Disposable so that callers, such as the view models, can keep it and
 * cancel it.
 */
package com.lorlara.pxjs.module.group.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.pxjs.module.group.entity.GroupListResponse
import com.lorlara.pxjs.module.product.entity.ProductResponse
import io.reactivex.disposables.Disposable

class GroupManager : BaseManager<GroupApi>(GroupApi::class.java) {

    //获取推广列表
    fun getPromotion(
        token: String,
        page: Int,
        rows: Int,
        listener: SubscribeListener<GroupListResponse>
    ): Disposable {
        // The page and rows arguments pass straight through to the query, so paging state lives
        // with the caller.
        return subscribe(getApiService().getPromotion(token, page, rows), ResponseSubscribeListener(listener))
    }

    //获取拼团列表
    fun getGroup(
        token: String,
        page: Int,
        rows: Int,
        listener: SubscribeListener<GroupListResponse>
    ): Disposable {
        return subscribe(getApiService().getGroup(token, page, rows), ResponseSubscribeListener(listener))
    }

    //获取拼团详情
    fun getProduct(
        token: String,
        id: String,
        shareId: Int,
        listener: SubscribeListener<ProductResponse>
    ): Disposable {
        // shareId is always passed explicitly here, so GroupApi's default of 0 does not apply on
        // this path.
        return subscribe(getApiService().getProduct(token, id, shareId), ResponseSubscribeListener(listener))
    }

    //收藏商品
    fun collectProduct(
        token: String,
        goodsId: Long,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // goodsId is sent as the goods_id form field together with the token.
        return subscribe(getApiService().collectProduct(token, goodsId), ResponseSubscribeListener(listener))
    }

}
