/*
 * Backs the member-center screens: reward tasks, the sign-in calendar, the points and money malls
 * with their orders and logs, withdrawals and the lottery, plus config, cart, favorite and bank
 * lookups. Each public method starts a request through MemberManager, OrderManager or
 * ProductManager, usually passing AccountManager.token, and hands a ViewModelSubscribeListener
 * built on one of the MutableLiveData fields below. Each returned subscription is added to
 * dispose. Two pieces of state are shared across calls: calendar picks the month for the calendar
 * and sign-in queries, and page is the single cursor for every paged list. A caller switching
 * lists or reloading must pass restart = true.
 */
package com.lorlara.pxjs.module.member.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.member.entity.AwardResponse
import com.lorlara.pxjs.module.member.entity.FCExchangeListResponse
import com.lorlara.pxjs.module.member.entity.FCInfoListResponse
import com.lorlara.pxjs.module.member.entity.FCWithdrawResponse
import com.lorlara.pxjs.module.member.entity.LotteryDoResponse
import com.lorlara.pxjs.module.member.entity.MemberCalendarResponse
import com.lorlara.pxjs.module.member.entity.MemberNewResponse
import com.lorlara.pxjs.module.member.entity.OrderPreviewResponse
import com.lorlara.pxjs.module.member.entity.RewardCenterResponse
import com.lorlara.pxjs.module.member.entity.ScoreMallDetailResponse
import com.lorlara.pxjs.module.member.entity.ScoreMallListResponse
import com.lorlara.pxjs.module.member.entity.ScoreMallResponse
import com.lorlara.pxjs.module.member.entity.ScoreOrderResponse
import com.lorlara.pxjs.module.member.entity.SignDateResponse
import com.lorlara.pxjs.module.member.entity.SignResponse
import com.lorlara.pxjs.module.member.entity.TurntableResponse
import com.lorlara.pxjs.module.member.model.MemberManager
import com.lorlara.pxjs.module.order.entity.TradeConfigEntity
import com.lorlara.pxjs.module.order.entity.UserBankBean
import com.lorlara.pxjs.module.order.model.OrderManager
import com.lorlara.pxjs.module.product.entity.ProductResponse
import com.lorlara.pxjs.module.product.model.ProductManager
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.PayResult

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MemberCenterViewModel(application: Application) : BaseViewModel(application) {

    private val manager = MemberManager()
    private val orderManager = OrderManager()

    /**
     * Several of these fields serve both a points variant and a money variant of the same request
     * (mall index, mall list, detail, order preview, order submit, logs, order lists), so an
     * observer cannot tell from the field alone which variant answered.
     */
    val tradeConfigLiveData = MutableLiveData<HttpResponse<TradeConfigEntity>>()
    val taskLiveData = MutableLiveData<HttpResponse<RewardCenterResponse>>()
    val calendarLiveData = MutableLiveData<HttpResponse<MemberCalendarResponse>>()
    val signLiveData = MutableLiveData<HttpResponse<SignResponse>>()
    val signDateLiveData = MutableLiveData<HttpResponse<SignDateResponse>>()
    val scoreMallLiveData = MutableLiveData<HttpResponse<ScoreMallResponse>>()
    val scoreMallListData = MutableLiveData<HttpResponse<ScoreMallListResponse>>()
    val fcInfoLiveData = MutableLiveData<HttpResponse<FCInfoListResponse>>()
    val fcExchangeLiveData = MutableLiveData<HttpResponse<FCExchangeListResponse>>()
    val fcWithdrawLiveData = MutableLiveData<HttpResponse<FCWithdrawResponse>>()
    val submitFCWithdraw = MutableLiveData<HttpResponse<BaseResponse>>()
    val turntableLiveData = MutableLiveData<HttpResponse<TurntableResponse>>()
    val awardLiveData = MutableLiveData<HttpResponse<AwardResponse>>()
    val lotteryDoData = MutableLiveData<HttpResponse<LotteryDoResponse>>()
    val fcDetailLiveData = MutableLiveData<HttpResponse<ScoreMallDetailResponse>>()
    val scoreOrderPreviewData = MutableLiveData<HttpResponse<OrderPreviewResponse>>()
    val submitScoreOrderData = MutableLiveData<HttpResponse<ScoreOrderResponse>>()
    val memberNewLiveData = MutableLiveData<HttpResponse<MemberNewResponse>>()
    val configLiveData = MutableLiveData<HttpResponse<ConfigResponse>>()
    /**
     * Private; callers reach it only through payResult(), which also attaches the RxBus
     * subscription that feeds it.
     */
    private val payResultLiveData = MutableLiveData<PayResult>()
    val collectProductLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val productLiveData = MutableLiveData<HttpResponse<ProductResponse>>()
    val addCartLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val userBankLiveData = MutableLiveData<HttpResponse<UserBankBean>>()
    private val productManager = ProductManager()

    /**
     * Public and mutable, so a screen can move it to another month before calling calendar() or
     * signInIndex(); both read it at call time.
     */
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Display pattern with literal year and month characters, used only by getUICalendarStr(); the
     * request pattern in getFormatStr() is separate.
     */
    private val pattern = "yyyy年MM月"
    /**
     * Page size sent with every paged request and also the threshold for hasMore: a page returning
     * at least this many items is assumed to have a successor.
     */
    private val numb = 20
    /**
     * One cursor shared by the mall, log, order and lottery lists. It only advances inside a
     * success callback, so a failed request leaves it unchanged and the same page is asked for
     * again.
     */
    var page = 1
        private set


    /**
     * Trade config is fetched through the member manager, not orderManager.
     */
    fun tradeConfig() {
        dispose.add(manager.tradeConfig(ViewModelSubscribeListener(tradeConfigLiveData)))
    }

    /**
     * Returns the LiveData itself, so a caller can start the request and observe the result in one
     * expression.
     */
    fun userBank() = userBankLiveData.apply {
        dispose.add(orderManager.userBank(ViewModelSubscribeListener(this)))
    }

    fun addCart(token: String, goodsId: Int, itemId: Int, number: Int) {
        addCartLiveData.apply {
            dispose.add(productManager.addCart(token, goodsId, itemId, number, ViewModelSubscribeListener(this)))
        }
    }

    fun collectGoods(token: String, goodsId: Long) {
        collectProductLiveData.apply {
            dispose.add(productManager.collectProduct(token, goodsId, ViewModelSubscribeListener(this)))
        }
    }

    fun getConfig() {
        // On success the base listener runs first; then the customer mobile and share texts are
        // persisted through ConfigManager. A missing data or share block is stored as empty
        // strings rather than skipped, overwriting any earlier saved value.
        dispose.add(manager.config(object : ViewModelSubscribeListener<ConfigResponse>(configLiveData) {
            override fun onSuccess(resp: ConfigResponse) {
                super.onSuccess(resp)
                val data = resp.data
                ConfigManager.saveCustomerMobile(data?.customerMobile ?: "")
                val share = data?.share
                ConfigManager.saveProductShareContent(share?.productContent ?: "")
                ConfigManager.saveShareContent(share?.shareContent ?: "")
                ConfigManager.saveShareTitle(share?.shareTitle ?: "")
            }
        }))
    }

    fun getTask() {
        // Requests are chained: only a successful reward-center response triggers calendar(), so
        // calendarLiveData is not refreshed when this call fails.
        dispose.add(manager.rewardCenter(AccountManager.token, object : ViewModelSubscribeListener<RewardCenterResponse>(taskLiveData) {
            override fun onSuccess(resp: RewardCenterResponse) {
                super.onSuccess(resp)
                calendar()
            }
        }))
    }

    fun memberNew() {
        dispose.add(manager.memberNew(AccountManager.token, ViewModelSubscribeListener(memberNewLiveData)))
    }

    fun calendar() {
        dispose.add(manager.memberCalender(AccountManager.token, getFormatStr(), ViewModelSubscribeListener(calendarLiveData)))
    }

    /**
     * Formats the same calendar month as getFormatStr(), but for display; a new SimpleDateFormat
     * is made per call, so nothing is shared between threads.
     */
    fun getUICalendarStr(): String = SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)

    /**
     * Month key sent to memberCalender and signInIndex, a four-digit year and zero-padded month
     * joined by a hyphen.
     */
    private fun getFormatStr(): String = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.time)

    /**
     * Each call adds another RxBus subscription to dispose while returning the same LiveData.
     * Values are delivered on the Android main thread; a stream error is logged and turned into a
     * failed PayResult carrying the error message, or empty text if there is none.
     */
    fun payResult(): MutableLiveData<PayResult> {
        return payResultLiveData.apply {
            dispose.add(RxBus.toObservable(PayResult::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        payResultLiveData.value = it
                    }, {
                it.printStackTrace()
                payResultLiveData.value = PayResult(false, it.message ?: "")
            }))
        }
    }

    fun doSign() {
        dispose.add(manager.doSign(AccountManager.token, ViewModelSubscribeListener(signLiveData)))
    }

    /**
     * Uses the same month key as calendar(), so both views follow the shared calendar field.
     */
    fun signInIndex() {
        dispose.add(manager.signInIndex(AccountManager.token, getFormatStr(), ViewModelSubscribeListener(signDateLiveData)))
    }

    fun scoreMallIndex() {
        dispose.add(manager.scoreMallIndex(AccountManager.token, ViewModelSubscribeListener(scoreMallLiveData)))
    }

    fun moneyMallIndex() {
        dispose.add(manager.moneyMallIndex(AccountManager.token, ViewModelSubscribeListener(scoreMallLiveData)))
    }

    /**
     * hasMore and loadMore are written before super.onSuccess, so the response is already marked
     * when handed on. Example with page 1 and 20 items returned: hasMore true, loadMore false,
     * page becomes 2; a second call then fetches page 2 and, with 7 items, sets hasMore false and
     * loadMore true.
     */
    fun scoreMallList(category_id: Int, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<ScoreMallListResponse>(scoreMallListData) {
            override fun onSuccess(resp: ScoreMallListResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }
        // Reset happens before the request is built, so the call with restart = true fetches page
        // 1; without it the request continues from wherever page was left, even by a different
        // list.
        if (restart) page = 1
        dispose.add(manager.scoreMallList(AccountManager.token, category_id, page, numb, listener))
    }

    /**
     * Same paging as scoreMallList and posts into the same scoreMallListData, with page shared
     * between them.
     */
    fun moneyMallList(category_id: Int, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<ScoreMallListResponse>(scoreMallListData) {
            override fun onSuccess(resp: ScoreMallListResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        dispose.add(manager.moneyMallList(AccountManager.token, category_id, page, numb, listener))
    }

    /**
     * Points and money details both post into fcDetailLiveData.
     */
    fun scoreMallDetail(goods_id: Int) {
        dispose.add(manager.scoreMallDetail(AccountManager.token, goods_id, ViewModelSubscribeListener(fcDetailLiveData)))
    }

    fun moneyMallDetail(goods_id: Int) {
        dispose.add(manager.moneyMallDetail(AccountManager.token, goods_id, ViewModelSubscribeListener(fcDetailLiveData)))
    }

    fun scoreOrderPreview(goods_id: Int, specId: Int) {
        dispose.add(manager.scoreOrderPreview(AccountManager.token, goods_id, specId, ViewModelSubscribeListener(scoreOrderPreviewData)))
    }

    fun moneyOrderPreview(goods_id: Int, specId: Int) {
        dispose.add(manager.moneyOrderPreview(AccountManager.token, goods_id, specId, ViewModelSubscribeListener(scoreOrderPreviewData)))
    }

    /**
     * Points and money submissions both post into submitScoreOrderData; pay_type, address_id and
     * item_id are passed through unchanged.
     */
    fun submitScoreOrder(goods_id: Int, address_id: Int, pay_type: Int, item_id: Int) {
        dispose.add(manager.submitScoreOrder(AccountManager.token, goods_id, address_id, pay_type, item_id, ViewModelSubscribeListener(submitScoreOrderData)))
    }

    fun submitMoneyOrder(goods_id: Int, address_id: Int, pay_type: Int, item_id: Int) {
        dispose.add(manager.submitMoneyOrder(AccountManager.token, goods_id, address_id, pay_type, item_id, ViewModelSubscribeListener(submitScoreOrderData)))
    }

    /**
     * type is forwarded to the log request as a filter; paging follows the same rule as the mall
     * lists, with page shared among all lists.
     */
    fun scoreLogList(type: Int, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<FCInfoListResponse>(fcInfoLiveData) {
            override fun onSuccess(resp: FCInfoListResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        dispose.add(manager.scoreLogList(AccountManager.token, type, page, numb, listener))
    }

    fun moneyLogList(type: Int, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<FCInfoListResponse>(fcInfoLiveData) {
            override fun onSuccess(resp: FCInfoListResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        dispose.add(manager.moneyLogList(AccountManager.token, type, page, numb, listener))
    }

    /**
     * No category or type filter here; only page and numb select the slice of orders.
     */
    fun scoreOrderList(restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<FCExchangeListResponse>(fcExchangeLiveData) {
            override fun onSuccess(resp: FCExchangeListResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }

        // Must be passed as true when opening this list after another one, since page may still
        // hold that list's position.
        if (restart) page = 1
        dispose.add(manager.scoreOrderList(AccountManager.token, page, numb, listener))
    }

    fun moneyOrderList(restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<FCExchangeListResponse>(fcExchangeLiveData) {
            override fun onSuccess(resp: FCExchangeListResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }

        if (restart) page = 1
        dispose.add(manager.moneyOrderList(AccountManager.token, page, numb, listener))
    }

    fun fcWithdraw() {
        dispose.add(manager.fcWithdraw(AccountManager.token, ViewModelSubscribeListener(fcWithdrawLiveData)))
    }

    /**
     * id selects the withdrawal option to submit; the result lands in submitFCWithdraw, which
     * shares its name with this method.
     */
    fun submitFCWithdraw(id: Int) {
        dispose.add(manager.submitFCWithdraw(AccountManager.token, id, ViewModelSubscribeListener(submitFCWithdraw)))
    }

    fun lotteryIndex() {
        dispose.add(manager.lotteryIndex(AccountManager.token, ViewModelSubscribeListener(turntableLiveData)))
    }

    fun lotteryDo() {
        dispose.add(manager.lotteryDo(AccountManager.token, ViewModelSubscribeListener(lotteryDoData)))
    }

    /**
     * The result goes to baseLiveData from BaseViewModel instead of a field declared here.
     */
    fun lotteryReceive(id: Int, address_id: Int) {
        dispose.add(manager.lotteryReceive(AccountManager.token, id, address_id, ViewModelSubscribeListener(baseLiveData)))
    }

    /**
     * Award history paged like the other lists: hasMore when a full page of numb items arrives,
     * loadMore when the page just fetched was beyond the first.
     */
    fun lotteryList(restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<AwardResponse>(awardLiveData) {
            override fun onSuccess(resp: AwardResponse) {
                resp.apply {
                    hasMore = resp.data.size >= numb
                    loadMore = page > 1
                }
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        dispose.add(manager.lotteryList(AccountManager.token, page, numb, listener))
    }

}
