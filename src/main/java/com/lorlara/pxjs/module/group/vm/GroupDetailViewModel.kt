/*
 * Loads a product's detail and collects a goods item through GroupManager. Each result is
 * published into its own MutableLiveData by a ViewModelSubscribeListener, for the screen to
 * observe. The Disposable from each request is added to getDispose(), so it is held by the view
 * model.
 */
package com.lorlara.pxjs.module.group.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.group.model.GroupManager
import com.lorlara.pxjs.module.product.entity.ProductResponse

class GroupDetailViewModel(application: Application) : BaseViewModel(application) {

    private val groupManager = GroupManager()

    /**
     * Receives the wrapped detail response for getProduct; the collect call has its own separate
     * LiveData.
     */
    val productLiveData = MutableLiveData<HttpResponse<ProductResponse>>()

    //获取商品详情
    fun getProduct(id: String, shareId: Int = 0) {
        // The token is read from AccountManager when the call is made, whereas collectGoods takes
        // its token from the caller.
        getDispose().add(
            groupManager.getProduct(
                AccountManager.token,
                id,
                shareId,
                ViewModelSubscribeListener(productLiveData)
            )
        )
    }

    //收藏商品
    val collectProductLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    /**
     * Each call starts a new request and posts into collectProductLiveData, so repeated taps give
     * repeated results.
     */
    fun collectGoods(token: String, goodsId: Long) {
        getDispose().add(
            groupManager.collectProduct(
                token,
                goodsId,
                ViewModelSubscribeListener(collectProductLiveData)
            )
        )
    }

}
