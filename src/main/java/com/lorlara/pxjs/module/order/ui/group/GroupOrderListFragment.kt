/*
 * Shows a pull-to-refresh, paged list of group orders for one order type and runs per-row actions:
 * pay, cancel, receive, delete, share, open the shop and open the order's detail, shipping or
 * evaluation screens. initUI binds the list and asks for the trade config. initViewModel sets the
 * view model's order type and subscribes to every result stream. initData loads the first page,
 * and the adapter's load-more listener loads the later pages. Each action goes through the view
 * model with the row position, and its success observer passes that position to refreshItem.
 * refreshItem edits or removes the row and posts an event for the ALL list. A refresh flag holds a
 * reload until the page is shown again.
 */
package com.lorlara.pxjs.module.order.ui.group

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.order.adapter.OrderListAdapter
import com.lorlara.pxjs.module.order.entity.OrderCancelResponse
import com.lorlara.pxjs.module.order.entity.OrderListEntity
import com.lorlara.pxjs.module.order.entity.OrderListGoodsEntity
import com.lorlara.pxjs.module.order.entity.OrderSubmitEntity
import com.lorlara.pxjs.module.order.entity.ReceiveOrderResponse
import com.lorlara.pxjs.module.order.entity.TradeConfigEntity
import com.lorlara.pxjs.module.order.popup.OrderReceivePopupWindow
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.ui.OrderDetailActivity
import com.lorlara.pxjs.module.order.ui.OrderEvaluatePublishActivity
import com.lorlara.pxjs.module.order.ui.OrderListRefreshEvent
import com.lorlara.pxjs.module.order.ui.OrderShippingActivity
import com.lorlara.pxjs.module.order.ui.Type
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.PayResult
import com.lorlara.pxjs.utils.ShareUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class GroupOrderListFragment : ViewModelFragment<OrderViewModel>() {

    companion object {
        private const val TYPE = "type"

        /**
         * The type goes into the fragment arguments, not into a field, so initViewModel and the
         * refresh-event observer can read it back from arguments.
         */
        fun newInstance(type: String): GroupOrderListFragment {
            val fragment = GroupOrderListFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The view model is scoped to this fragment and built by the application-backed factory, so
     * each order-type page gets its own instance and its own paging state.
     */
    override fun setViewModel(): OrderViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(OrderViewModel::class.java)
    }

    override fun getLayoutResId(): Int =
            R.layout.fragment_order_list

    /**
     * This is declared before orderListAdapter because property initializers run in declaration
     * order. The adapter's apply block reads this field, so moving it below the adapter would
     * register a null child-click listener.
     */
    private val listener = object : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
            // Clicks on rows whose item is not an OrderListEntity are ignored.
            val entity = adapter.data[i] as? OrderListEntity ?: return
            when (view.id) {
                R.id.ivOrderListShop, R.id.tvOrderListShopName -> {
                    val shop = entity.shops
                    // The shop screen opens only when the shop is present and has a positive id.
                    if (shop != null && shop.id > 0) {
                        ShopActivity.open(requireContext(), shop.shopName, shop.id)
                    }
                }
                R.id.tvOrderListCancel -> {
                    viewModel.cancelOrder(AccountManager.token, entity.id, i, true)
                }
                R.id.tvOrderListPay -> {
                    // A null total amount becomes 0.0. The order id and row position are attached
                    // so the pay result can be matched to this row.
                    val submitEntity = OrderSubmitEntity(entity.totalAmount?.toDouble() ?: .00,entity.orderSignNumber)
                    submitEntity.orderId = entity.id
                    submitEntity.uiPosition = i
                    showPayPopup(submitEntity)
                }
                R.id.tvOrderListShipping -> {
                    OrderShippingActivity.start(requireActivity(), entity.id, true)
                }
                R.id.tvOrderListReceive -> {
                    // The popup keeps the position and order id and passes them back to
                    // receiveOrder when the user confirms.
                    receivePopupWindow.setData(i, entity.id)
                    receivePopupWindow.showPopupWindow()
                }
                R.id.tvOrderListDelete -> {
                    viewModel.deleteOrder(entity.id, i, true)
                }
                R.id.tvOrderListRefund,
                R.id.rvOrderListGoods -> {
                    OrderDetailActivity.open(requireActivity(), entity.id, true)
                }
                R.id.tvOrderListBuy -> {
                    OrderEvaluatePublishActivity.open(requireActivity(), entity.id, entity.goods, true)
                }
                R.id.tvOrderGroup -> {
                    // The first goods entry supplies the name, price, single image and goods id
                    // that the share popup shows.
                    val goods = entity.goods[0] as OrderListGoodsEntity
                    sharePopupWindow.setQRcode(8)
                    sharePopupWindow.productName = goods.goodsName
                    sharePopupWindow.productPrice = goods.goodsPrice
                    sharePopupWindow.productImage = mutableListOf<String>(goods.image)
                    sharePopupWindow.shareUrl = entity.share_url
                    sharePopupWindow.goodsId = goods.goodsId
                    sharePopupWindow.showPopupWindow()
                }

            }
        }

    }


    /**
     * Set by the refresh-event observer while this page is hidden or not resumed. onHiddenChanged
     * and onResume read it, reload once, then clear it.
     */
    private var refresh = false

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvOrderList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = orderListAdapter
        }
        // Balance-pay availability is fetched once here. Until it arrives, is_open_balance_pay
        // stays 0 and that is the value the pay popup receives.
        viewModel.tradeConfig()

        orderListAdapter.setEmptyView(R.layout.layout_empty_data)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    initData()
                }
            })
    }

    override fun initViewModel() {
        viewModel.tradeConfigLiveData.observe(viewLifecycleOwner,object :Observer<HttpResponse<TradeConfigEntity>>{
            override fun onChanged(it: HttpResponse<TradeConfigEntity>) {
                handlerResponseStatus(it.status, it.statusTip)
                when (it.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        it.response?.let { response ->
                            is_open_balance_pay = response.data.is_open_balance_pay
                        }
                    }
                    else -> {}
                }
            }
        })

        // With no type argument, the page behaves as the ALL list. This value also decides whether
        // refreshItem edits rows or removes them.
        val type = arguments?.getString(TYPE) ?: Type.ALL.type
        viewModel.orderType = type
        viewModel.orderListLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let { response ->
                        if (!response.loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder)
                                .finishRefresh()
                        } else {
                            if (response.hasMore) {
                                orderListAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                orderListAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        if (response.loadMore) {
                            orderListAdapter.addData(response.data)
                        } else {
                            orderListAdapter.setNewData(response.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // A page number above 1 is taken to mean a load-more request failed, so the
                    // load-more footer shows failure. Otherwise the pull-to-refresh finishes as
                    // failed.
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

        viewModel.orderCancelLiveData.observe(viewLifecycleOwner,object :Observer<HttpResponse<OrderCancelResponse>>{
            override fun onChanged(it: HttpResponse<OrderCancelResponse>) {
                handlerResponseStatus(it.status, it.statusTip)
                when (it.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        it.response?.let { response ->
                            toast(response.msg ?: getString(R.string.order_cancel_success))
                            // uiPosition comes back in the response, carried from the cancelOrder
                            // call in the child-click listener, so the row that was clicked is the
                            // one updated.
                            refreshItem(response.uiPosition, cancel = true)
                        }
                    }
                    else -> {}
                }
            }
        })

        // The page is marked stale only when it is not visible. Example: refreshItem posts an
        // event listing Type.ALL. A hidden ALL page sets refresh through allMatch. A hidden page
        // of another type sets it only if that type is in refreshType. A visible page ignores the
        // event.
        viewModel.orderListStatusSubscribe().observe(this,object :Observer<OrderListRefreshEvent>{
            override fun onChanged(it: OrderListRefreshEvent) {
                val type = arguments?.getString(TYPE)
                val typeAll = type == Type.ALL.type
                val allMatch = typeAll && (isHidden || !isResumed)
                val anyMatch = it.refreshType.any { event ->
                    event.type == type
                } && (isHidden || !isResumed)
                // Reload later, once the page is shown again
                if (allMatch || anyMatch) {
                    refresh  = true
                }
            }
        })
        viewModel.payOrderLiveData.observe(viewLifecycleOwner, Observer { r ->
            handlerResponseStatus(r.status, r.statusTip)
            // Only a successful response that carries data is passed to handOnGroupPay with the
            // host activity.
            if (r.status == HttpResponseStatus.Status.SUCCESS) r.response?.data?.let { handOnGroupPay(requireActivity(), it) }
        })
        viewModel.payResult().observe(viewLifecycleOwner,object :Observer<PayResult>{
            override fun onChanged(it: PayResult) {
                // A failed payment result does nothing here, and the pay popup stays open.
                if (it.paySuccess) {
                    toast(getString(R.string.pay_success))
                    refreshItem(it.uiPosition,pay = true)
                    payTypePopupWindow.dismiss()
                }
            }
        })
        viewModel.receiveOrderLiveData.observe(viewLifecycleOwner,object :Observer<HttpResponse<ReceiveOrderResponse>>{
            override fun onChanged(it: HttpResponse<ReceiveOrderResponse>) {
                handlerResponseStatus(it.status, it.statusTip)
                when (it.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        it.response?.let { response ->
                            toast(response.msg ?: getString(R.string.order_receive_success))
                            // The row is patched as received and the ALL list is flagged through
                            // the posted event.
                            refreshItem(response.uiPosition, receive = true)
                        }
                    }
                    else -> {}
                }
            }
        })

        viewModel.deleteOrderLiveData.observe(viewLifecycleOwner,object :Observer<HttpResponse<ReceiveOrderResponse>>{
            override fun onChanged(it: HttpResponse<ReceiveOrderResponse>) {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.let { response ->
                        toast(response.msg ?: getString(R.string.delete_success))
                        refreshItem(response.uiPosition, delete = true)
                    }
                }
            }
        })
    }

    /**
     * Covers pages switched by show and hide. onResume covers pages that return through the
     * lifecycle. Both run initData once and clear the flag.
     */
    override fun onHiddenChanged(hidden: Boolean) {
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

    private val sharePopupWindow :ProductSharePopupWindow by lazy{
        // The callback receives the option the user picked. Option 1 shares the URL with the
        // configured share text. Option 2 opens the poster screen, but only if there is at least
        // one image. Any other option calls the same URL share with an extra true argument. A
        // missing share text becomes an empty string.
        ProductSharePopupWindow(requireContext()){
            when(it){
                1->{
                    ShareUtils.shareUrl2Friends(requireContext(),ConfigManager.getProductShareContent() ?:"",sharePopupWindow.productName,sharePopupWindow.productImage[0],
                        sharePopupWindow.shareUrl)
                }
                2->{
                    if (sharePopupWindow.productImage.isNotEmpty()){
                        ProductShareActivity.open(requireActivity(),sharePopupWindow.goodsId,sharePopupWindow.productImage.toTypedArray(),sharePopupWindow.productName,sharePopupWindow.productPrice)
                    }else{
                        toast(getString(R.string.empty_gallery))
                    }
                }
                else->{
                    ShareUtils.shareUrl2Friends(requireContext(),ConfigManager.getProductShareContent() ?: "",sharePopupWindow.productName,sharePopupWindow.productImage[0],
                        sharePopupWindow.shareUrl,true)
                }
            }
        }
    }


    /**
     * The load-more listener calls groupOrderList without the second argument that initData
     * passes. The response's loadMore flag then decides whether rows are appended or replaced. The
     * listeners read viewModel only when they fire, which is after the fragment is set up.
     */
    private val orderListAdapter: OrderListAdapter = OrderListAdapter(1).apply {
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                viewModel.groupOrderList(AccountManager.token)
            }
        })
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // A plain row tap opens the same detail screen as the refund button and the goods
                // list.
                val entity = adapter.data[i] as OrderListEntity
                OrderDetailActivity.open(requireActivity(), entity.id,true)
            }

        })
        setOnItemChildClickListener(this@GroupOrderListFragment.listener)
    }


    /**
     * Holds the flag from the trade-config response and is read each time the pay popup is shown.
     */
    var is_open_balance_pay = 0

    private val payTypePopupWindow: PayTypePopupWindow by lazy {
        // The first callback sends the chosen pay type, together with the order id, sign number
        // and row position stored by setData, to groupPayOrder. The second callback always returns
        // false.
        PayTypePopupWindow(requireContext(), {pay_type, orderInfo ->
            viewModel.groupPayOrder(
                AccountManager.token,
                orderInfo.orderId,
                orderInfo.orderSignNumber,
                pay_type,
                orderInfo.uiPosition
            )
        },{
            false
        })

    }

    private fun showPayPopup(it :OrderSubmitEntity ){
            // Data and the balance flag are set before showing, so the popup reflects the row
            // tapped last and the latest config.
            payTypePopupWindow.setData(it)
            payTypePopupWindow.setOpenBalancePay(is_open_balance_pay)
            payTypePopupWindow.showPopupWindow()
    }

    private val receivePopupWindow: OrderReceivePopupWindow by lazy {
        OrderReceivePopupWindow(requireContext()) { ui_position, orderId ->
            viewModel.receiveOrder(AccountManager.token, ui_position, orderId, true)
        }
    }

    /**
     * The true argument marks a first-page load. The pull-to-refresh and the stale-flag reloads
     * also come through here.
     */
    override fun initData() {
        viewModel.groupOrderList(AccountManager.token, true)
    }


    /**
     * Exactly one flag is expected per call. When several are set, the order of the when branches
     * chooses the status: pay, then cancel, then receive. When only delete is set, a non-ALL page
     * removes the row. Example on the ALL page: a receive at position 2 sets orderStatus to "2"
     * and shippingStatus to "1", then notifies item 2.
     */
    private fun refreshItem(
        position: Int,
        pay: Boolean = false,
        receive: Boolean = false,
        cancel: Boolean = false,
        delete: Boolean = false
    ) {
        // The ALL page keeps the row and edits it in place, unless the row was deleted. Any other
        // type removes the row after every action.
        if (viewModel.orderType == Type.ALL.type) {
            if (delete) {
                orderListAdapter.remove(position)
            } else {
                orderListAdapter.data[position].orderStatus = when {
                    pay -> {
                        "1"
                    }
                    cancel -> {
                        "3"
                    }
                    receive -> {
                        "2"
                    }
                    else -> {
                        // With no status flag set, for example a delete on the ALL page, which
                        // never reaches here, the status stays unchanged.
                        orderListAdapter.data[position].orderStatus
                    }
                }
                if (pay) {
                    orderListAdapter.data[position].payStatus = "1"
                }
                if (receive) {
                    orderListAdapter.data[position].shippingStatus = "1"
                }
                orderListAdapter.notifyItemChanged(position)
            }
        } else {
            orderListAdapter.remove(position)
        }
        // Posted after every action, so the ALL page reloads the next time it is shown, provided
        // it is hidden or not resumed when the event arrives.
        RxBus.post(OrderListRefreshEvent(listOf(Type.ALL)))
    }


}
