/*
 * Gives each CartApi call a listener-based entry point. Every method builds the Observable from
 * apiService with the caller's arguments. It wraps the caller's SubscribeListener in a
 * ResponseSubscribeListener and passes both to BaseManager's subscribe, returning whatever
 * subscribe returns. CartViewModel adds that returned value to its dispose container.
 */
package com.lorlara.pxjs.module.cart.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.pxjs.module.cart.entity.CartNumberChangeResponse
import com.lorlara.pxjs.module.cart.entity.CartResponse
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse

class CartManager : BaseManager<CartApi>(CartApi::class.java) {

    fun getCart(
        token: String,
        listener: SubscribeListener<CartResponse>
    ) = subscribe(apiService.getCart(token), ResponseSubscribeListener(listener))

    fun hotGoods(
        token: String,
        page: Int,
        numb: Int,
        listener: SubscribeListener<HotGoodsResponse>
    ) = subscribe(apiService.hotGoods(token, page, numb), ResponseSubscribeListener(listener))

    fun changeCartNumber(
        token: String,
        cartId: Long,
        number: Int,
        listener: SubscribeListener<CartNumberChangeResponse>
    ) = subscribe(apiService.changeCartNumber(token, cartId, number), ResponseSubscribeListener(listener))

    fun deleteCart(
        token: String,
        cartIds: String,
        listener: SubscribeListener<BaseResponse>
    ) = subscribe(apiService.deleteCart(token, cartIds), ResponseSubscribeListener(listener))

}
