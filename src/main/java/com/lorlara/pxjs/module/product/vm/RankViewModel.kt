/*
 * Pages through ranked products of the category in catId, 20 per request, reading the token from
 * AccountManager on each call; page is private and advances only when a request succeeds.
 */
package com.lorlara.pxjs.module.product.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.product.entity.RankProductResponse
import com.lorlara.pxjs.module.product.model.ProductManager

class RankViewModel(application: Application) : BaseViewModel(application) {

    private val manager = ProductManager()

    /**
     * 商品内容
     */
    val rankProductLiveData = MutableLiveData<HttpResponse<RankProductResponse>>()

    var catId = 0L
    private var page = 1
    private val numb = 20


    fun rankProduct(restart: Boolean = false) {

        // hasMore is true when a full page of 20 comes back (20 items: true, 7 items: false), and
        // loadMore is true from page 2 on; both are set before the response goes to the base
        // listener, and page is incremented afterwards.
        val subscribeListener = object : ViewModelSubscribeListener<RankProductResponse>(rankProductLiveData) {
            override fun onSuccess(resp: RankProductResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page ++
            }
        }

        if (restart) {
            page = 1
        }

        val token = AccountManager.getToken()
        val disposable =
            manager.rankProduct(
                token,
                catId,
                page,
                numb,
                subscribeListener
            )

        getDispose().add(disposable)

    }

}
