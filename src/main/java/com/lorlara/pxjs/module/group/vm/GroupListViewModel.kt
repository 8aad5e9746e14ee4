/*
 * Pages through either the promotion list or the group list, and both publish into the same
 * groupListLiveData. One page counter is shared by the two lists. A call with restart = true
 * starts again at page 1; otherwise it asks for the current page. On success, the listener marks
 * hasMore and loadMore on the response and then advances page. Calling one list without a restart
 * continues from the page count left by the other list.
 */
package com.lorlara.pxjs.module.group.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.group.entity.GroupListResponse
import com.lorlara.pxjs.module.group.model.GroupManager

class GroupListViewModel(application: Application) : BaseViewModel(application) {

    private val groupManager = GroupManager()

    val groupListLiveData = MutableLiveData<HttpResponse<GroupListResponse>>()

    /**
     * Holds the next page to request. It grows only in onSuccess, so a failed request leaves it
     * unchanged and the next call asks for the same page again.
     */
    private var page = 1
    /**
     * The number of rows asked for per page, and also the threshold for hasMore.
     */
    private val numb = 20
    
    //获取推广列表
    fun getPromotion(restart: Boolean = true) {
        val listener = object : ViewModelSubscribeListener<GroupListResponse>(
            groupListLiveData
        ) {
            override fun onSuccess(resp: GroupListResponse) {
                super.onSuccess(resp)
                // The elvis operator binds tighter than >=, so this is (size ?: 0) >= numb. For
                // example, 20 goods give true, 7 give false, and null data counts as 0 and gives
                // false.
                resp.hasMore = (resp.data?.goods?.size ?: 0 >= numb)
                // Read before the increment, so a restart request (page 1) gives false and moves
                // page to 2, and the next call gives true.
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        // The reset happens before the request is built. The listener reads page when the response
        // arrives, not when it is created.
        if (restart) {
            page = 1
        }
        getDispose().add(
            groupManager.getPromotion(
                AccountManager.token,
                page,
                numb,
                listener
            )
        )
    }

    //获取拼团列表
    fun getGroup(restart: Boolean = true) {
        val listener = object : ViewModelSubscribeListener<GroupListResponse>(
            groupListLiveData
        ) {
            override fun onSuccess(resp: GroupListResponse) {
                super.onSuccess(resp)
                // Uses the same rule as getPromotion: a full page of numb items means more may
                // follow.
                resp.hasMore = (resp.data?.goods?.size ?: 0 >= numb)
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) {
            page = 1
        }
        getDispose().add(
            groupManager.getGroup(
                AccountManager.token,
                page,
                numb,
                listener
            )
        )
    }

}
