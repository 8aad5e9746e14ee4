/*
 * Exposes the product endpoints as listener-based calls. Each method builds the Observable from
 * apiService and wraps the caller's listener in ResponseSubscribeListener. It hands both to the
 * inherited subscribe and returns the Disposable. The class holds no fields, so keeping or
 * disposing that Disposable to cancel a request is up to the caller.
 */
package com.lorlara.pxjs.module.product.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
import com.lorlara.pxjs.module.product.entity.CodeResponse
import com.lorlara.pxjs.module.product.entity.CommentListResponse
import com.lorlara.pxjs.module.product.entity.ProductResponse
import com.lorlara.pxjs.module.product.entity.RankProductResponse

import io.reactivex.disposables.Disposable

class ProductManager: BaseManager<ProductApi>(ProductApi::class.java) {

    /**
     * shareId defaults to 0 here too, matching the API default.
     */
    fun product(token: String, id: Int,shareId: Int =0, listener: SubscribeListener<ProductResponse>): Disposable = subscribe(apiService.product(token, id, shareId), ResponseSubscribeListener(listener))

    /**
     * Flattens an AddressDetailEntity into form fields, forwarding its id unchanged. The Boolean
     * isDefault becomes an int, so true sends is_default=1 and false sends 0.
     */
    fun addAddress(token: String, address: AddressDetailEntity, listener: SubscribeListener<BaseResponse>): Disposable = subscribe(apiService.addAddress(
        token,
        address.id,
        address.consignee,
        address.gender,
        address.mobile,
        address.province,
        address.city,
        address.district,
        address.address,
        if(address.isDefault) 1 else 0
    ), ResponseSubscribeListener(listener))


    /**
     * Arguments pass straight through; no check is made on number.
     */
    fun addCart(token: String, goodsId: Int, itemId: Int, number: Int, listener: SubscribeListener<BaseResponse>): Disposable = subscribe(apiService.addCart(token, goodsId, itemId, number), ResponseSubscribeListener(listener))

    fun collectProduct(token: String, goodsId: Long, listener: SubscribeListener<BaseResponse>): Disposable = subscribe(apiService.collectProduct(token, goodsId), ResponseSubscribeListener(listener))

    fun rankProduct(token: String, catId: Long, page: Int, rows: Int, listener: SubscribeListener<RankProductResponse>): Disposable = subscribe(apiService.rankProduct(token, catId, page, rows), ResponseSubscribeListener(listener))

    /**
     * Takes no token, since the comment endpoint does not ask for one.
     */
    fun commentList(goodsId: Long, type: Int, page: Int, rows: Int, listener: SubscribeListener<CommentListResponse>): Disposable =
        subscribe(apiService.commentList(goodsId, type, page, rows), ResponseSubscribeListener(listener))

    /**
     * Sends the goods id, while getUserQRCode below calls the same endpoint without it.
     */
    fun getQrCode(token: String, goodsId: Long, listener: SubscribeListener<CodeResponse>): Disposable =
        subscribe(apiService.getQRCode(token, goodsId), ResponseSubscribeListener(listener))

    /**
     * Only the token is sent, so the request hits the QR-code path with no goods_id.
     */
    fun getUserQRCode(token: String, listener: SubscribeListener<CodeResponse>): Disposable = subscribe(apiService.getUserQRCode(token), ResponseSubscribeListener(listener))

}
