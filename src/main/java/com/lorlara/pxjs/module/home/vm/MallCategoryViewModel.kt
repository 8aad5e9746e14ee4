/*
 * Loads one category's shop or goods list, 20 items per page, chosen by cateId and type, and posts
 * each page to shopListLiveData. A restart resets to page 1, and page advances only after a
 * successful response.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.home.entity.MallCategoryResponse
import com.lorlara.pxjs.module.home.model.HomeManager

class MallCategoryViewModel(application: Application) : BaseViewModel(application) {
    private val homeManager = HomeManager()
    val shopListLiveData = MutableLiveData<HttpResponse<MallCategoryResponse>>()
    private var page = 1
    private val numb = 20
    /**
     * cateId is read when each request is built, so it must be set before calling mallCategory.
     */
    var cateId = 0

    fun mallCategory(token: String, type: Int, restart: Boolean = false) {
        if (restart) page = 1
        val disposable = homeManager.mallCategoryList(token, cateId, type, page, numb,
            object : ViewModelSubscribeListener<MallCategoryResponse>(shopListLiveData) {
                override fun onSuccess(response: MallCategoryResponse) {
                    // type 0 counts shops and any other type counts goods. A null data or list
                    // counts as 0, so hasMore is false.
                    response.data?.hasMore = if (type == 0) {
                        response.data?.shops?.size ?: 0 >= numb
                    } else {
                        response.data?.goods?.size ?: 0 >= numb
                    }
                    response.data?.loadMore = page > 1
                    super.onSuccess(response)
                    page += 1
                }
            }
        )
        getDispose().add(disposable)
    }
}
