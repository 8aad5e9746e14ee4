/*
 * Loads a paged list of collections and cancels collections through MineManager, delivering each
 * result into its own LiveData. Every request's Disposable is added to dispose from BaseViewModel.
 * collectionList keeps the page counter. It sends the current page, a fixed size of 20 and the
 * type filter, and advances the page only once a response succeeds. checkStatusChangeSubscribe
 * relays CollectStatusChangeEvent objects from RxBus onto the main thread into a private LiveData
 * and returns that LiveData.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.mine.entity.CollectionListResponse
import com.lorlara.pxjs.module.mine.model.MineManager
import com.lorlara.pxjs.module.mine.ui.CollectStatusChangeEvent

import io.reactivex.android.schedulers.AndroidSchedulers

class CollectionViewModel(application: Application) : BaseViewModel(application) {

    private val mineManager = MineManager()
    private val checkStatusChangeLiveData = MutableLiveData<CollectStatusChangeEvent>()

    val collectionLiveData = MutableLiveData<HttpResponse<CollectionListResponse>>()
    val cancelCollectionLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val editMode = MutableLiveData<Boolean>()

    private val numb = 20
    var page: Int = 1
        private set
    var type = ""


    fun collectionList(token: String, restart: Boolean = false) {
        val listener: ViewModelSubscribeListener<CollectionListResponse> =
            object : ViewModelSubscribeListener<CollectionListResponse>(collectionLiveData) {
                override fun onSuccess(data: CollectionListResponse) {
                    // hasMore is true only when a full page of 20 came back. loadMore reads page
                    // before the page++ below, so the first page (page 1) reports false and page
                    // then becomes 2.
                    data.hasMore = data.data.size >= numb
                    data.loadMore = page > 1
                    super.onSuccess(data)
                    page++
                }
            }
        // The reset runs before the request, so page 1 is sent. Without restart, the page after
        // the last successful load is requested, and a failed request asks for the same page
        // again.
        if (restart) page = 1
        // type is read here, when the request is built, so it must be set before calling.
        val disposable = mineManager.collectionList(token, page, numb, type, listener)
        dispose.add(disposable)
    }

    fun cancelCollection(token: String, collectionIds: String) {
        val listener = ViewModelSubscribeListener(cancelCollectionLiveData)
        val disposable = mineManager.cancelCollection(token, collectionIds, type, listener)
        dispose.add(disposable)
    }

    /**
     * 处理收藏状态改变事件
     */
    fun checkStatusChangeSubscribe(): MutableLiveData<CollectStatusChangeEvent> {
        // Each call adds another subscription to the event stream, all writing to the same
        // LiveData.
        val disposable = RxBus.toObservable(CollectStatusChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                checkStatusChangeLiveData.value = it
            }, {
                it.printStackTrace()
            })
        dispose.add(disposable)
        return checkStatusChangeLiveData
    }
}
