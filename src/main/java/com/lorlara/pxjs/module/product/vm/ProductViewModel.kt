/*
 * Exposes three product requests to the UI: fetching a product, adding it to the cart and
 * collecting it. Each method wraps its own LiveData in a ViewModelSubscribeListener, passes it to
 * ProductManager and registers the returned disposable with getDispose(), so results reach callers
 * through the LiveData rather than as return values.
 */
package com.lorlara.pxjs.module.product.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.product.entity.ProductResponse
import com.lorlara.pxjs.module.product.model.ProductManager

class ProductViewModel(application: Application) : BaseViewModel(application) {

    private val productManager = ProductManager()

    /**
     * 获取商品内容
     */
    val productLiveData = MutableLiveData<HttpResponse<ProductResponse>>()

    /**
     * Reads the token from AccountManager itself, unlike addCart and collectGoods, which take it
     * from the caller; shareId defaults to 0.
     */
    fun getProduct(id: Int, shareId: Int = 0) {
        val token = AccountManager.getToken()
        val subscribeListener = ViewModelSubscribeListener(productLiveData)
        val disposable = productManager.product(token, id, shareId, subscribeListener)
        getDispose().addAll(disposable)
    }


    /**
     * 添加购物车
     */
    val addCartLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    fun addCart(token: String, goodsId: Int, itemId: Int, number: Int) {

        val subscribeListener = ViewModelSubscribeListener(addCartLiveData)
        val disposable =
            productManager.addCart(
                token,
                goodsId,
                itemId,
                number,
                subscribeListener
            )
        getDispose().add(disposable)

    }


    /**
     * 收藏商品
     */
    val collectProductLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    /**
     * goodsId is a Long here, while getProduct and addCart take Int ids.
     */
    fun collectGoods(token: String, goodsId: Long) {

        val subscribeListener = ViewModelSubscribeListener(collectProductLiveData)

        getDispose().add(
            productManager.collectProduct(token, goodsId, subscribeListener)
        )

    }

}
