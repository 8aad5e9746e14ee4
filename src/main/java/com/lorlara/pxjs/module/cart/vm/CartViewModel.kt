/*
 * Loads the cart, pages through hot goods, changes quantities and deletes items. Every method
 * binds a ViewModelSubscribeListener to one LiveData, starts the call through CartManager and adds
 * the result to dispose. getCart by default chains into getProducts from page 1 once the cart
 * arrives. A 401 on the cart load posts a BackTabEvent.
 */
package com.lorlara.pxjs.module.cart.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.http.HttpResponseException
import com.lorlara.pxjs.module.cart.entity.CartNumberChangeResponse
import com.lorlara.pxjs.module.cart.entity.CartResponse
import com.lorlara.pxjs.module.cart.model.CartManager
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.home.ui.BackTabEvent

class CartViewModel(application: Application) : BaseViewModel(application) {

    private val cartManager = CartManager()

    val cartLiveData = MutableLiveData<HttpResponse<CartResponse>>()
    val changeNumberLiveData = MutableLiveData<HttpResponse<CartNumberChangeResponse>>()
    val hotGoodsLiveData = MutableLiveData<HttpResponse<HotGoodsResponse>>()
    val deleteCartLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    /**
     * Next hot-goods page to request, advanced only after a successful load.
     */
    var page = 1
        private set
    private val numb = 20

    fun getCart(token: String, restart: Boolean = true) {
        val listener = object : ViewModelSubscribeListener<CartResponse>(cartLiveData) {

            override fun onSuccess(resp: CartResponse) {
                // Copies each entity's goodsList into childNode so the node adapter shows the
                // goods as children; the cast gives null if the list isn't a MutableList.
                resp.data?.cartList?.forEach { entity ->
                    entity.childNode = entity.goodsList as? MutableList<BaseNode>
                }
                super.onSuccess(resp)
                // When restart is true (the default), hot goods are reloaded from page 1 after the
                // cart is published.
                if (restart) {
                    getProducts(token, true)
                }
            }

            override fun onFailure(throwable: Throwable) {
                // An HttpResponseException with code 401 posts BackTabEvent on RxBus before the
                // normal failure handling.
                if (throwable is HttpResponseException && throwable.code == 401) {
                    RxBus.post(BackTabEvent())
                }
                super.onFailure(throwable)
            }
        }

        dispose.add(cartManager.getCart(token, listener))
    }

    fun getProducts(token: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<HotGoodsResponse>(hotGoodsLiveData) {

            override fun onSuccess(resp: HotGoodsResponse) {
                resp.apply {
                    // A full page means more may follow: 20 items sets hasMore, 13 doesn't.
                    // loadMore is read before page advances, so the first page (page 1) reports
                    // false and then page becomes 2.
                    hasMore = data.size >= numb
                    loadMore = page > 1
                    super.onSuccess(this)
                    page += 1
                }
            }
        }

        // The reset has to happen before the request below reads page.
        if (restart) {
            page = 1
        }
        dispose.add(cartManager.hotGoods(token, page, numb, listener))
    }

    fun changeCartNumber(token: String, cartId: Long, number: Int) {
        val listener = object : ViewModelSubscribeListener<CartNumberChangeResponse>(changeNumberLiveData) {

            override fun onSuccess(resp: CartNumberChangeResponse) {
                resp.apply {
                    // Stamps the requested cartId and number onto the response so observers know
                    // which row changed and to what.
                    this.cartId = cartId
                    currentNumber = number
                }
                super.onSuccess(resp)
            }
        }

        dispose.add(cartManager.changeCartNumber(token, cartId, number, listener))
    }

    fun deleteCart(token: String,cartIds:String){
        // Deletion has no extra handling; the result goes straight into deleteCartLiveData.
        dispose.add(cartManager.deleteCart(token,cartIds,ViewModelSubscribeListener(deleteCartLiveData)))
    }
}
