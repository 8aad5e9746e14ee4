/*
 * Shows one tab of the order list, paged through a pull-to-refresh layout and the adapter's
 * load-more module, and lets each row be cancelled, paid, received, deleted or opened. Row clicks
 * call OrderViewModel with the row index as uiPosition. The LiveData observers in initViewModel
 * get that index back and patch or remove the row through refreshItem instead of reloading.
 * refreshItem then posts an OrderListRefreshEvent, and orderListStatusSubscribe sets the refresh
 * flag in tabs that are hidden or not resumed. onResume and onHiddenChanged reload those tabs
 * once. Payment runs from showPayPopup through payTypePopupWindow into the payOrderLiveData
 * observer, which branches by pay type.
 */
package com.lorlara.pxjs.module.order.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.Gson
import com.raltazo.mvvm.ext.util.toJson
import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.mine.ui.SelectBankActivity
import com.lorlara.pxjs.module.order.adapter.OrderListAdapter
import com.lorlara.pxjs.module.order.entity.OrderListEntity
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.entity.PayInfo
import com.lorlara.pxjs.module.order.popup.OrderReceivePopupWindow
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.module.product.popup.BankPayWindow
import com.lorlara.pxjs.module.product.popup.OnPaySureCallback
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.WXPayEntity
import com.lorlara.pxjs.widget.DialogMessage
import com.lorlara.pxjs.widget.OnDialogClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

/**
 * One instance serves one order filter, given by the type argument, and has its own
 * OrderViewModel.
 */
class OrderListFragment : ViewModelFragment<OrderViewModel>() {
    companion object {
        private const val TYPE = "type"
        /**
         * The type string is read back in initViewModel into viewModel.orderType. Without
         * arguments the fragment falls back to Type.ALL.type.
         */
        fun newInstance(type: String): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This is set by the status subscription while the tab is not visible. It is cleared right
     * after the reload it triggers, so one stale mark causes only one initData call.
     */
    private var refresh = false

    //余额支付
    var is_open_balance_pay = 0

    /**
     * The owner is this fragment, so each tab instance gets its own OrderViewModel, with its own
     * orderType and page state.
     */
    override fun setViewModel(): OrderViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(OrderViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_order_list

    override fun initViewModel() {
        // This caches the balance-pay switch that showPayPopup hands to the pay popup. Until the
        // trade config succeeds, the switch stays 0.
        viewModel.tradeConfigLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                if (null != it.response) {
                    is_open_balance_pay = it.response!!.data.is_open_balance_pay
                }
            }
        })

        // Setting the filter here means that initData and the load-more listener both request this
        // tab's type.
        viewModel.orderType = arguments?.getString(TYPE) ?: Type.ALL.type
        viewModel.orderListLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val result = it.response ?: return@Observer
                    // A first-page result ends the pull-to-refresh spinner. An appended page ends
                    // the load-more footer instead, marking it complete while hasMore is true and
                    // ended otherwise.
                    if (!result.loadMore) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            .finishRefresh()
                    } else {
                        if (result.hasMore) {
                            orderListAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            orderListAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }
                    // Load-more pages are appended. A first page replaces the whole list, which
                    // also drops rows patched locally by refreshItem.
                    if (result.loadMore) {
                        orderListAdapter.addData(result.data)
                    } else {
                        orderListAdapter.setNewData(result.data)
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // A page counter above 1 is read as a failed load-more, and the footer shows a
                    // retry state. Otherwise the refresh spinner is stopped with failure.
                    if (viewModel.page > 1) {
                        orderListAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                            .finishRefresh(false)
                    }
                }
                else -> {}
            }
        })
        viewModel.orderCancelLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val result = it.response ?: return@Observer
                // The server's message wins, and the local string is used only when msg is null.
                val msg = result.msg ?: getString(R.string.order_cancel_success)
                toast(msg)
                refreshItem(result.uiPosition, cancel = true)
            }
        })

        viewModel.fastConfirmLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.pay_success))
                // The union-pay confirmation carries no row index, so the whole list is reloaded
                // instead of patching one row.
                initData()
            }
        })

        viewModel.payOrderLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val entity = it.response ?: return@Observer
                val data = entity.data ?: return@Observer
                // When no further payment step is needed, the order is already paid. The row is
                // patched, and balance and member status listeners are notified over RxBus.
                if (!data.isNeedPay) {
                    payTypePopupWindow.dismiss()
                    refreshItem(data.uiPosition, pay = true)
                    RxBus.post(BalanceChangeEvent())
                    RxBus.post(MemberStatusChangeEvent())
                } else {
                    if (data.payType == OrderPayEntity.TYPE_WECHAT) {
                        // For WeChat, payInfo is parsed into WXPayEntity and the row index is
                        // passed along. The popup stays open here, and the payResult observer
                        // dismisses it on success.
                        val json = data.payInfo.toString()
                        val entity: WXPayEntity = Gson().fromJson(json, WXPayEntity::class.java)
                        PayUtils.wxPay(requireActivity(), entity, data.uiPosition)
                    } else if (data.payType == OrderPayEntity.TYPE_UNIONPAY) {
                        payTypePopupWindow.dismiss()
                        val payInfo: PayInfo =
                            Gson().fromJson(data.payInfo.toJson(), PayInfo::class.java)
                        val out_trade_no = payInfo.prepay_id.ysepay_trusteeship_fastPay_response.out_trade_no
                        val paysn = payInfo.prepay_id.ysepay_trusteeship_fastPay_response.paysn
                        val bankPayWindow = BankPayWindow(requireActivity())
                        bankPayWindow.show()
                        bankPayWindow.setOnSureCallback(object :
                            OnPaySureCallback {
                            // Once the user enters the SMS code, a START status is shown as a
                            // loading state. fastConfirm is then sent, and its observer reloads
                            // the list.
                            override fun onSureCallback(mobile_verify_code: String) {
                                handlerResponseStatus(
                                    HttpResponseStatus.Status.START,
                                    ""
                                )
                                viewModel.fastConfirm(
                                    paysn,
                                    mobile_verify_code,
                                    out_trade_no
                                )
                            }
                        })
                    } else if (data.payType == OrderPayEntity.TYPE_ALIPAY) {
                        // The Alipay success callback patches the row and closes the popup. The
                        // failure callback only toasts the message it receives.
                        PayUtils.aliPay(requireActivity(), data.payInfo.toJson(), {
                            toast(getString(R.string.pay_success))
                            refreshItem(data.uiPosition, pay = true)
                            payTypePopupWindow.dismiss()
                        }, {
                            toast(it)
                        })
                    }
                }
            }
        })

        // This is observed with the fragment itself as owner, not the view lifecycle. The ALL tab
        // marks itself stale on any event. Other tabs mark themselves only if the event lists
        // their type. Both apply only while the tab is hidden or not resumed. For example, paying
        // posts [PAY, SEND], so a hidden SEND tab reloads when it is next shown.
        viewModel.orderListStatusSubscribe().observe(this, {
            val isFragment =
                arguments?.getString(TYPE) == Type.ALL.type && (isHidden || !isResumed)
            val isRefresh = it.refreshType.any { ty ->
                ty.type == arguments?.getString(TYPE)
            } && (isHidden || !isResumed)
            if (isFragment || isRefresh) {
                refresh = true
            }
        })
        // This reports the outcome of the WeChat path, and uiPosition is the index passed to
        // PayUtils.wxPay.
        viewModel.payResult().observe(viewLifecycleOwner, Observer {
            if (it.paySuccess) {
                toast(getString(R.string.pay_success))
                refreshItem(it.uiPosition, pay = true)
                payTypePopupWindow.dismiss()
            }
        })
        // Receipt success patches the row as received, or removes it in a filtered tab.
        viewModel.receiveOrderLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val result = it.response ?: return@Observer
                val msg = result.msg ?: getString(R.string.order_receive_success)
                toast(msg)
                refreshItem(result.uiPosition, receive = true)
            }
        })

        // Deletion always removes the row, because refreshItem skips the in-place patch when
        // delete is true.
        viewModel.deleteOrderLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val result = it.response ?: return@Observer
                val msg = result.msg ?: getString(R.string.delete_success)
                toast(msg)
                refreshItem(result.uiPosition, delete = true)
            }
        })

    }

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvOrderList).apply {
            layoutManager = LinearLayoutManager(context).also{
                it.initialPrefetchItemCount = 6
            }
            adapter = orderListAdapter
        }
        // The balance-pay switch is fetched once each time the view is built.
        viewModel.tradeConfig()
        orderListAdapter.setEmptyView(R.layout.layout_empty_data)
        // Pull-to-refresh goes through the same first-page load as a stale-tab reload.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setOnRefreshListener {
            initData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads only when the tab becomes visible and a status event marked it stale while
        // hidden.
        if (!hidden && refresh) {
            initData()
            refresh = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (refresh) {
            initData()
            refresh = false
        }
    }

    override fun initData() {
        // The true argument separates this first-page load from the load-more listener's call,
        // which omits it.
        viewModel.orderList(AccountManager.token, true)
    }

    /**
     * Items that are not OrderListEntity are ignored. The click index i is passed as uiPosition so
     * that result observers can find the row again.
     */
    private val listener: OnItemChildClickListener = OnItemChildClickListener { adapter, view, i ->
        val entity = adapter.data[i] as? OrderListEntity
        if (null != entity) {
            // Stored for the union-pay path, which needs the amount when it opens
            // SelectBankActivity. A null totalAmount is stored as an empty string.
            totalPrice = entity.totalAmount ?: ""
            when (view.id) {
                R.id.ivOrderListShop, R.id.tvOrderListShopName -> {
                    // The shop page opens only when the order has a shop with a positive id.
                    if (null != entity.shops && entity.shops!!.id > 0)
                        ShopActivity.open(requireContext(),
                            entity.shops!!.shopName,
                            entity.shops!!.id)
                }
                R.id.rvOrderListGoods, R.id.tvOrderListRefund -> {
                    OrderDetailActivity.open(requireActivity(), entity.id)
                }
                R.id.tvOrderListCancel -> {
                    viewModel.cancelOrder(AccountManager.token, entity.id, i)
                }
                R.id.tvOrderListPay -> {
                    // A null totalAmount becomes 0.0. orderId and uiPosition are set after
                    // construction so the pay flow can patch this row later.
                    val orderInfo = OrderSubmitEntity(
                        entity.totalAmount?.toDouble() ?: .00,
                        entity.orderSignNumber
                    )
                    orderInfo.orderId = entity.id
                    orderInfo.uiPosition = i
                    showPayPopup(orderInfo)
                }
                R.id.tvOrderListReceive -> {
                    // Receipt takes two steps: the confirm dialog, then receivePopupWindow with
                    // the row index and order id, whose callback calls receiveOrder. The isShowing
                    // check keeps repeated taps from reopening the shared dialog.
                    if (!dialog.isShowing) {
                        dialog.apply {
                            show()
                            setTitleGone()
                            setMessage("是否确认收货？")
                            setDialogClickListener(object :
                                OnDialogClickListener {
                                override fun onDialogClickListener(v: View) {
                                    dialog.dismiss()
                                    receivePopupWindow.setData(i, entity.id)
                                    receivePopupWindow.showPopupWindow()
                                }
                            })
                        }
                    }
                }
                R.id.tvOrderListShipping -> {
                    OrderShippingActivity.start(requireActivity(), orderId = entity.id)
                }
                R.id.tvOrderListBuy -> {
                    OrderEvaluatePublishActivity.open(requireActivity(), entity.id, entity.goods)
                }
                R.id.tvOrderListDelete -> {
                    viewModel.deleteOrder(entity.id, i)
                }
            }
        }
    }

    /**
     * One dialog is created lazily and reused for every row's receipt confirmation.
     */
    val dialog: DialogMessage by lazy {
        DialogMessage(requireContext())
    }

    /**
     * The adapter is built when the fragment is constructed. Its listeners touch viewModel and
     * requireActivity only when a user action fires them. Load-more requests the next page without
     * the first-page flag.
     */
    private val orderListAdapter = OrderListAdapter().apply {
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.orderList(AccountManager.token)
        }
        setOnItemClickListener { _, _, position ->
            OrderDetailActivity.open(
                requireActivity(),
                data[position].id
            )
        }
        setOnItemChildClickListener(listener)
    }

    /**
     * Union pay is handled apart from the other types. Those types call payOrder through a cast to
     * MemberCardViewModel, with amount 0L and an empty bank_id. Union pay instead closes the popup
     * and loads the user's bank cards.
     */
    val payTypePopupWindow: PayTypePopupWindow by lazy {
        PayTypePopupWindow(requireContext(), { type, orderInfo ->
            if (type != OrderPayEntity.TYPE_UNIONPAY) {
                (viewModel as MemberCardViewModel).payOrder(AccountManager.token,
                    0L,
                    orderSignNumber = orderInfo.orderSignNumber,
                    payType = type,
                    bank_id = "",
                    uiPosition = orderInfo.uiPosition)
            } else {
                payTypePopupWindow.dismiss()
                // The observer is attached only if none exists yet, so repeated union-pay choices
                // do not stack observers. orderSignNumber and totalPrice are read when the
                // response arrives, so they reflect the most recent pay and click. With no cards
                // the user is sent to BankListActivity. Otherwise SelectBankActivity gets the list
                // and amounts.
                viewModel.userBank().let {
                    if (!it.hasObservers()) {
                        it.observe(this, {
                            handlerResponseStatus(it.status, it.statusTip)
                            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                                val bankData = it.response!!.data!!
                                if (bankData.isEmpty()) {
                                    toast("请添加银行卡")
                                    val intent = Intent(requireActivity(), BankListActivity::class.java)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(requireActivity(), SelectBankActivity::class.java)
                                    intent.putExtra("list", bankData as Serializable)
                                    intent.putExtra("orderSignNumber", orderSignNumber)
                                    intent.putExtra("totalPrice", totalPrice)
                                    startActivity(intent)
                                }
                            }
                        })
                    }
                }
            }
        }, { false })
    }

    /**
     * The confirm callback passes the row index and order id on to receiveOrder, and that observer
     * patches the row.
     */
    val receivePopupWindow: OrderReceivePopupWindow by lazy {
        OrderReceivePopupWindow(requireContext(), { uiPosition, orderId ->
            viewModel.receiveOrder(AccountManager.token, uiPosition, orderId)
        })
    }

    /**
     * Last order sign number shown in the pay popup. The union-pay branch reads it when it opens
     * SelectBankActivity.
     */
    var orderSignNumber = "0"
    /**
     * Records the sign number for the union-pay path, then fills the popup with the order and the
     * cached balance-pay switch before showing it.
     */
    fun showPayPopup(entity: OrderSubmitEntity) {
        orderSignNumber = entity.orderSignNumber
        payTypePopupWindow.apply {
            setData(entity)
            setOpenBalancePay(is_open_balance_pay)
            showPopupWindow()
        }
    }

    var totalPrice = ""

    /**
     * Patches or removes one row after a successful action, then tells other tabs which filters
     * are now stale.
     */
    private fun refreshItem(
        position: Int,
        pay: Boolean = false,
        receive: Boolean = false,
        cancel: Boolean = false,
        delete: Boolean = false,
    ) {
        // Only the ALL tab keeps changed rows, and only for non-delete actions. Filtered tabs
        // remove the row because it no longer matches their type.
        if (viewModel.orderType == Type.ALL.type && !delete) {
            // position is the index captured at click time and is used as is.
            val entity = orderListAdapter.data[position]
            // Checks run in order, so pay wins over cancel and cancel wins over receive. For
            // example, pay sets orderStatus "1" and payStatus "1", receive sets "2" and
            // shippingStatus "1", and cancel sets "3".
            entity.orderStatus = when {
                pay -> "1"
                cancel -> "3"
                receive -> "2"
                else -> entity.orderStatus
            }
            if (pay) {
                entity.payStatus = "1"
            }
            if (receive) {
                entity.shippingStatus = "1"
            }
            orderListAdapter.notifyItemChanged(position)
        } else {
            orderListAdapter.remove(position)
        }
        // Pay marks the PAY and SEND tabs stale, and receive marks SEND, RECEIVE and COMPLETE.
        // Cancel and delete mark only ALL, which the ALL tab's subscription matches on any event
        // anyway.
        RxBus.post(OrderListRefreshEvent(if (pay) listOf(Type.PAY, Type.SEND) else if (receive) listOf(
            Type.SEND,
            Type.RECEIVE,
            Type.COMPLETE) else listOf(Type.ALL)))
    }

}
