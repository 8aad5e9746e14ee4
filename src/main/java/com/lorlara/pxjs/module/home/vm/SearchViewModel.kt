/*
 * Backs a product search screen: paged server search filtered by shop, category, shop category and
 * type, plus a per-user search history kept in a local greenDAO database named by DATABASE_NAME.
 * The filter setters must be called before searchProduct, which reads them on every request. A
 * restarting search resets paging and saves the keyword to history. It also raises a generation
 * counter so that late responses from the older search are dropped. History reads, writes and
 * clears run on the io scheduler and are tracked with getDispose like the network calls.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.base.DaoMaster
import com.lorlara.pxjs.base.SearchHistory
import com.lorlara.pxjs.base.SearchHistoryDao
import com.lorlara.pxjs.module.home.entity.SearchProductResponse
import com.lorlara.pxjs.module.home.entity.ShareInfoResponse
import com.lorlara.pxjs.module.home.model.HomeManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 搜索ViewModel
 */
class SearchViewModel(application: Application) : BaseViewModel(application) {

    private val manager = HomeManager()

    val historyLiveData = MutableLiveData<List<SearchHistory>>()

    private val searchHistoryDao: SearchHistoryDao

    /**
     * Search filters, sent with every request converted by toInt().
     */
    private var shopId = 0L

    private var catId = 0L

    private var shopCatId = 0L

    private var type = 0

    fun getShopId() = shopId

    fun setShopId(shopId: Long) {
        this.shopId = shopId
    }

    fun getCatId() = catId

    fun setCatId(catId: Long) {
        this.catId = catId
    }

    fun getShopCatId() = shopCatId

    fun setShopCatId(shopCatId: Long) {
        this.shopCatId = shopCatId
    }

    fun getType() = type

    fun setType(type: Int) {
        this.type = type
    }

    init {
        // Opens the history database when the ViewModel is built; the DAO taken from its session
        // is the only handle used below.
        val helper = DaoMaster.DevOpenHelper(application, DATABASE_NAME)
        val db = helper.writableDb
        val daoSession = DaoMaster(db).newSession()
        searchHistoryDao = daoSession.searchHistoryDao
    }

    val productListLiveData = MutableLiveData<HttpResponse<SearchProductResponse>>()

    private val numb = 20

    /**
     * Next page to request, counting from 1; changed only on restart and after each accepted page.
     */
    var page = 1
        private set
    /**
     * Counts restarts; each request captures the current value so its response can be matched to
     * the search that sent it.
     */
    private var searchGeneration = 0

    fun searchProduct(searchKey: String, restart: Boolean = false) {
        // A restart begins a fresh list: page 1, a new generation, and the keyword saved to
        // history.
        if (restart) {
            page = 1
            searchGeneration++
            saveSearchKey(searchKey)
        }
        // Example: a page-3 request sent under generation 1 returns after a restart has raised it
        // to 2; since 1 != 2 it is dropped, so it neither reaches the new list nor advances page.
        val generation = searchGeneration
        // Sort field and order are fixed; only the filters, keyword and page vary between calls.
        manager.searchProduct(
            AccountManager.token,
            shopId.toInt(),
            catId.toInt(),
            shopCatId.toInt(),
            "weigh",
            "asc",
            type,
            searchKey,
            page,
            numb,
            object : ViewModelSubscribeListener<SearchProductResponse>(productListLiveData) {
                override fun onSuccess(resp: SearchProductResponse) {
                    // A response from before the latest restart no longer belongs to this list.
                    if (generation != searchGeneration) return
                    // Same paging rule as the market list: 20 rows means more may follow, and
                    // pages after the first are appended.
                    resp.hasMore = resp.data.size >= numb
                    resp.loadMore = page > 1
                    super.onSuccess(resp)
                    // Advanced only for responses of the current generation.
                    page++
                }
            }
        ).apply {
            getDispose().add(this)
        }
    }


    val shareInfoLiveData = MutableLiveData<HttpResponse<ShareInfoResponse>>()

    fun shareInfo(id: Long) {
        manager.shareInfo(
            token = AccountManager.token,
            id = id,
            listener = ViewModelSubscribeListener(shareInfoLiveData)
        ).apply {
            getDispose().add(this)
        }
    }

    /**
     * Loads the current user's history, newest first, on the io scheduler and sets historyLiveData
     * on the main thread; errors are only printed.
     */
    fun getSearchKey() {
        val userId = AccountManager.getUserId()
        Observable
            .create<List<SearchHistory>> {
                it.onNext(
                    searchHistoryDao.queryBuilder()
                        .where(SearchHistoryDao.Properties.UserId.eq(userId))
                        .orderDesc(SearchHistoryDao.Properties.CreateTime).list()
                )
                it.onComplete()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { historyLiveData.value = it },
                { it.printStackTrace() }
            ).apply { getDispose().add(this) }
    }

    /**
     * Keeps one row per user and keyword. A new row gets a null id and update = false, so the
     * subscriber inserts it. A found row gets a fresh createTime and is updated or inserted
     * according to its own update flag. There is no observeOn, so the DAO write also runs on the
     * io scheduler.
     */
    private fun saveSearchKey(searchKey: String) {
        val userId = AccountManager.getUserId()
        Observable
            .create<SearchHistory> {
                // Sorted newest first, so if duplicates exist only list[0], the newest, is
                // refreshed.
                val list = searchHistoryDao.queryBuilder()
                    .where(
                        SearchHistoryDao.Properties.UserId.eq(userId),
                        SearchHistoryDao.Properties.SearchKey.eq(searchKey)
                    )
                    .orderDesc(SearchHistoryDao.Properties.CreateTime).list()
                (if (list.isEmpty()) SearchHistory(
                    null,
                    userId,
                    searchKey,
                    System.currentTimeMillis()
                ).apply { update = false } else list[0].apply {
                    createTime = System.currentTimeMillis()
                }).apply {
                    it.onNext(this)
                    it.onComplete()
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { if (it.update) searchHistoryDao.update(it) else searchHistoryDao.insert(it) },
                { it.printStackTrace() }
            ).apply { getDispose().add(this) }
    }

    fun cleanSearchKey() {
        val userId = AccountManager.getUserId()
        Observable
            .create<List<SearchHistory>> {
                it.onNext(
                    searchHistoryDao.queryBuilder()
                        .where(SearchHistoryDao.Properties.UserId.eq(userId))
                        .orderDesc(SearchHistoryDao.Properties.CreateTime).list()
                )
                it.onComplete()
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { list ->
                    if (list.isNotEmpty()) searchHistoryDao.deleteInTx(list)
                    // postValue is needed because this subscriber runs on the io scheduler; the
                    // empty list is posted even when nothing was deleted.
                    historyLiveData.postValue(mutableListOf())
                },
                { it.printStackTrace() }
            ).apply { getDispose().add(this) }
    }
}
