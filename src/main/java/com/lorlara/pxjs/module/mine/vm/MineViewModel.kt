/*
 * Backs the account screens by turning MineManager and LoginManager requests into LiveData that
 * the UI observes, and by relaying two RxBus events onto the main thread. Each request wraps its
 * target LiveData in a ViewModelSubscribeListener, and every returned Disposable is added to the
 * inherited dispose container. Five paged loaders share one page counter and the fixed page size
 * numb, and they mark each response with hasMore and loadMore before publishing it. Profile
 * editing reads the mutable userInfo, and ProvinceListUtil loads province data off the main thread
 * into provinceList and provinceUIData.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.UploadResponse
import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseException
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.home.ui.BackTabEvent
import com.lorlara.pxjs.module.login.model.LoginManager
import com.lorlara.pxjs.module.mine.entity.BalanceListResponse
import com.lorlara.pxjs.module.mine.entity.ReferrerResponse
import com.lorlara.pxjs.module.mine.entity.UserBindResponse
import com.lorlara.pxjs.module.mine.entity.UserCenterResponse
import com.lorlara.pxjs.module.mine.entity.UserInfoEntity
import com.lorlara.pxjs.module.mine.entity.WithdrawListResponse
import com.lorlara.pxjs.module.mine.model.MineManager
import com.lorlara.pxjs.module.order.ui.OrderListRefreshEvent
import com.lorlara.pxjs.utils.ProvinceEntity
import com.lorlara.pxjs.utils.ProvinceListUtil
import com.lorlara.pxjs.utils.ProvinceUIData
import com.lorlara.pxjs.utils.ThirdLoginEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MineViewModel(application: Application) : BaseViewModel(application) {

    private val mineManager: MineManager = MineManager()

    private val loginManager = LoginManager()

    private val uploadAvatarLiveData = MutableLiveData<HttpResponse<UploadResponse>>()

    private val weChatResultLiveData = MutableLiveData<ThirdLoginEvent>()

    val userLiveData = MutableLiveData<HttpResponse<UserCenterResponse>>()

    val editUserInfoLiveData = MutableLiveData<HttpResponse<EditUserInfoResponse>>()

    val hotGoodsLiveData = MutableLiveData<HttpResponse<HotGoodsResponse>>()

    val bindWeChatLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    val userBindLiveData = MutableLiveData<HttpResponse<UserBindResponse>>()

    /**
     * Must be set before editUserInfo is called, which does nothing while this is null; its
     * nickname, birthday, gender and region fields make up the edit request.
     */
    var userInfo: UserInfoEntity? = null

    /**
     * Written only by getProvinceFromAssets, on the main thread, and it stays null until that load
     * succeeds.
     */
    var provinceList: List<ProvinceEntity>? = null
        private set

    /**
     * Set from provinceList in the same callback by getProvinceFromAssets; callers may also assign
     * it.
     */
    var provinceUIData: ProvinceUIData? = null

    val orderListRefreshLiveData = MutableLiveData<OrderListRefreshEvent>()

    val withdrawListLiveData = MutableLiveData<HttpResponse<WithdrawListResponse>>()

    val rechargeListLiveData = MutableLiveData<HttpResponse<WithdrawListResponse>>()

    val referrerLiveData = MutableLiveData<HttpResponse<ReferrerResponse>>()

    val bindInviteLiveData = MutableLiveData<HttpResponse<BaseResponse>>()  // 绑定邀请码

    val balanceListLiveData = MutableLiveData<HttpResponse<BalanceListResponse>>()

    /**
     * Sent as the page size with every paged request, and also used as the threshold for hasMore.
     */
    private var numb = 20

    /**
     * Holds the next page to request and is shared by all five paged loaders, so switching to a
     * different list should begin with restart = true or it continues from the other list's page.
     */
    var page = 1
        private set

    /**
     * Read at request time only by withdrawList, memberWithdrawList and memberRechargeList.
     */
    var date = ""

    fun getProducts(token: String, restart: Boolean = false) {
        val viewModelSubscribeListener =
            object : ViewModelSubscribeListener<HotGoodsResponse>(hotGoodsLiveData) {
                override fun onSuccess(resp: HotGoodsResponse) {
                    // A full page counts as possibly having more: with numb at 20, a response of
                    // 20 items gives hasMore true and one of 13 items gives false.
                    resp.hasMore = resp.data.size >= numb
                    // This is read before the increment below, so page 1 is published with
                    // loadMore false and every later page with loadMore true.
                    resp.loadMore = page > 1
                    super.onSuccess(resp)
                    // The counter advances only on success and after observers are handed the
                    // data, so a failed request leaves page unchanged and the next call asks for
                    // the same page again.
                    page++
                }
            }
        // The reset happens before the request is built, so restart = true always fetches page 1.
        if (restart) {
            page = 1
        }
        val disposable = mineManager.hotGoods(token, page, numb, viewModelSubscribeListener)
        dispose.add(disposable)
    }

    fun balanceList(token: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<BalanceListResponse>(balanceListLiveData) {
            override fun onSuccess(resp: BalanceListResponse) {
                // Follows the same paging rules as getProducts, but publishes to
                // balanceListLiveData.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) {
            page = 1
        }
        val disposable = mineManager.balanceList(token, page, numb, listener)
        dispose.add(disposable)
    }

    fun userCenter(token: String, reloadProduct: Boolean = false): MutableLiveData<HttpResponse<UserCenterResponse>> {
        val viewModelSubscribeListener =
            object : ViewModelSubscribeListener<UserCenterResponse>(userLiveData) {
                override fun onSuccess(resp: UserCenterResponse) {
                    super.onSuccess(resp)
                    // When this is true, a successful profile load also reloads hot goods from
                    // page 1, because reloadProduct is passed through as restart.
                    if (reloadProduct) {
                        getProducts(token, reloadProduct)
                    }
                }

                override fun onFailure(throwable: Throwable) {
                    // A 401 is treated as an expired login: BackTabEvent is posted on RxBus before
                    // the failure reaches userLiveData, while any other error goes only to the
                    // LiveData.
                    if (throwable is HttpResponseException && throwable.code == 401) { // 请重新登录
                        RxBus.post(BackTabEvent())
                    }
                    super.onFailure(throwable)
                }
            }
        val disposable = mineManager.userCenter(token, viewModelSubscribeListener)
        dispose.add(disposable)
        // Every call returns the same userLiveData instance, so repeated calls all feed one
        // stream.
        return userLiveData
    }

    fun uploadAvatar(imageFilePath: String): MutableLiveData<HttpResponse<UploadResponse>> {
        val uploadAvatarSubscribe = ViewModelSubscribeListener<UploadResponse>(uploadAvatarLiveData)
        val disposable = mineManager.uploadPicture(imageFilePath, uploadAvatarSubscribe)
        dispose.add(disposable)
        return uploadAvatarLiveData
    }

    fun editUserInfo(token: String, changeAvatarUrl: String, uploadAvatar: Boolean = false) {
        //进行接口调用,提交修改资料
        userInfo?.apply {
            // This listener is built inside apply, so nickname and the other fields come from
            // userInfo; in onSuccess, nickname is read when the response arrives.
            val viewModelSubscribeListener =
                object :
                    ViewModelSubscribeListener<EditUserInfoResponse>(editUserInfoLiveData) {
                    override fun onSuccess(resp: EditUserInfoResponse) {
                        if (uploadAvatar) {
                            // After a fresh upload, the returned path is made absolute; trimEnd
                            // removes every trailing slash from baseUrl, so a changeAvatarUrl that
                            // starts with "/" joins with exactly one slash.
                            resp.userAvatar = BaseManager.baseUrl.trimEnd('/') + changeAvatarUrl
                        }
                        // The local account cache is written only when the value differs, and a
                        // null avatar is stored as an empty string.
                        if (resp.userAvatar != AccountManager.getAvatar()) {
                            AccountManager.saveAvatar(resp.userAvatar?: "")
                        }
                        // The comparison uses the nickname that was sent from userInfo; the
                        // response is not consulted for it.
                        if (nickname != AccountManager.getNickname()) {
                            AccountManager.saveNickname(nickname ?: "")
                        }
                        super.onSuccess(resp)
                    }
                }
            // Gender is sent as a code: "男" becomes "1", "女" becomes "2", and anything else,
            // including null, becomes "0"; changeAvatarUrl is sent as given, even when no upload
            // took place.
            val disposable = mineManager.userInfoEdit(
                token,
                nickname ?: "",
                birthday ?: "",
                if (gender == "男")
                    "1"
                else if (gender == "女")
                    "2"
                else
                    "0",
                province,
                city,
                district,
                changeAvatarUrl,
                viewModelSubscribeListener
            )
            dispose.add(disposable)
        }
    }

    fun getProvinceFromAssets() {
        // The list is read on an IO thread and delivered on the main thread; the emitter calls
        // onNext once and never completes.
        val disposable = Observable.create<List<ProvinceEntity>> {
            it.onNext(ProvinceListUtil.getProvinceList(getApplication()))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    provinceList = it
                    // provinceList was just assigned from the non-null emission, so the !! holds
                    // at this point.
                    provinceUIData = ProvinceListUtil.getProvinceUIList(provinceList!!)
                },
                {
                    // Load errors are only printed, and provinceList and provinceUIData keep
                    // whatever values they had before.
                    it.printStackTrace()
                }
            )
        dispose.add(disposable)
    }

    /**
     * 绑定微信
     */
    fun bindWeChat(code: String) {
        val bindWechatSubscribe =
            ViewModelSubscribeListener<BaseResponse>(bindWeChatLiveData)
        // The token comes from AccountManager rather than from a parameter, unlike in getProducts
        // and userCenter.
        val disposable = mineManager.bindWeChat(AccountManager.getToken(), code, bindWechatSubscribe)
        dispose.add(disposable)
    }

    /**
     * 微信登录事件订阅
     */
    fun weChatBindSubscribe(): MutableLiveData<ThirdLoginEvent> {
        // Each call adds another RxBus subscription, and all of them write to the same
        // weChatResultLiveData, so calling this twice sets that LiveData twice for every event.
        val disposable = RxBus.toObservable(ThirdLoginEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    weChatResultLiveData.value = it
                },
                {
                    it.printStackTrace()
                }
            )
        dispose.add(disposable)
        return weChatResultLiveData
    }

    /**
     * 用户绑定
     */
    fun userBind() {
        val bindUserSubscribe = ViewModelSubscribeListener<UserBindResponse>(userBindLiveData)
        val disposable = mineManager.userBind(AccountManager.getToken(), bindUserSubscribe)
        dispose.add(disposable)
    }

    /**
     * 订单列表刷新订阅
     */
    fun orderListStatusSubscribe(): MutableLiveData<OrderListRefreshEvent> {
        // Behaves like weChatBindSubscribe: every call adds one more subscription that writes to
        // orderListRefreshLiveData.
        val disposable = RxBus.toObservable(OrderListRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    orderListRefreshLiveData.value = it
                },
                {
                    it.printStackTrace()
                }
            )
        dispose.add(disposable)
        return orderListRefreshLiveData
    }

    fun withdrawList(restart: Boolean) {
        // Paged in the same way as getProducts, but it takes no token and is filtered by date.
        val listener = object : ViewModelSubscribeListener<WithdrawListResponse>(withdrawListLiveData) {
            override fun onSuccess(resp: WithdrawListResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }

        if (restart) {
            page = 1
        }

        val disposable = mineManager.withdrawList(page = page, rows = numb, date = date, listener)
        dispose.add(disposable)
    }

    fun memberWithdrawList(restart: Boolean) {
        // Publishes to withdrawListLiveData, the same LiveData that withdrawList uses, so an
        // observer there cannot tell which loader produced a value.
        val listener = object : ViewModelSubscribeListener<WithdrawListResponse>(withdrawListLiveData) {
            override fun onSuccess(resp: WithdrawListResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }

        if (restart) {
            page = 1
        }

        val disposable = mineManager.memberWithdrawList(page = page, numb, date = date, listener)
        dispose.add(disposable)
    }

    fun memberRechargeList(restart: Boolean) {
        // The response type is WithdrawListResponse but the result goes to rechargeListLiveData;
        // paging and the shared page counter work as in withdrawList.
        val listener = object : ViewModelSubscribeListener<WithdrawListResponse>(rechargeListLiveData) {
            override fun onSuccess(resp: WithdrawListResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }

        if (restart) {
            page = 1
        }

        val disposable = mineManager.memberRechargeList(page = page, numb, date = date, listener)
        dispose.add(disposable)
    }

    fun getReferrer() {
        val listener = ViewModelSubscribeListener<ReferrerResponse>(referrerLiveData)
        // No token is passed to this request by this method.
        val disposable = mineManager.getReferrer(listener)
        dispose.add(disposable)
    }

    fun bindInvite(token: String, code: String) {
        val listener = ViewModelSubscribeListener<BaseResponse>(bindInviteLiveData)
        // This request goes through LoginManager rather than MineManager, and the caller supplies
        // the token.
        dispose.add(loginManager.bindInvite(token, code, listener))
    }
}
