/*
 * Shows the shopping cart as a two-column grid of recommended products, with the cart rows in a
 * nested list inside the grid's header view. CartViewModel loads the cart, the recommendations,
 * quantity changes and deletions, and each result reaches this fragment through a LiveData
 * observer that updates the adapters and the bottom bar. After any row or selection change,
 * refreshStatusAndPrice has CartAdapter recompute its checkStatusEntity and copies the total, the
 * select-all state and the button enablement into the views. The mode field switches between
 * buying (0) and deleting (1). Change notifications only set the refresh flags, and the reload
 * runs when the fragment is resumed or shown again.
 */
package com.lorlara.pxjs.module.cart.ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SharedFlowBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.adapter.CartAdapter
import com.lorlara.pxjs.module.cart.adapter.CartHotAdapter
import com.lorlara.pxjs.module.cart.adapter.OnCartItemSelectedListener
import com.lorlara.pxjs.module.cart.entity.CartProductEntity
import com.lorlara.pxjs.module.cart.vm.CartViewModel
import com.lorlara.pxjs.module.home.entity.HotGoodEntity
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.module.order.ui.OrderSubmitActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.showString
import com.lorlara.pxjs.widget.HintDialog
import kotlinx.android.synthetic.main.fragment_cart.*

class CartFragment : ViewModelFragment<CartViewModel>() {

    override fun getLayoutResId(): Int = R.layout.fragment_cart

    // The ViewModel is scoped to this fragment and built through AndroidViewModelFactory with the
    // application instance.
    override fun setViewModel() =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))
            .get(CartViewModel::class.java)

    // Row callbacks from CartAdapter. Except for itemDelete and a normal-mode tap, each path ends
    // in refreshStatusAndPrice so that the bottom bar matches the rows.
    private val listener = object : OnCartItemSelectedListener {
        override fun changed() {
            refreshStatusAndPrice()
        }

        // refreshStatusAndPrice runs as soon as the request is sent, before the server answers.
        // The confirmed count is applied later in the changeNumberLiveData observer.
        override fun numberChange(uiPosition: Int, type: Int, originNumber: Int, maxCount: Int) {
            setCartNumber(uiPosition, type, originNumber, maxCount)
            refreshStatusAndPrice()
        }

        // No prompt is shown here. showConfirmPopupWindow sends the delete request for that row
        // straight away.
        override fun itemDelete(uiPosition: Int) {
            showConfirmPopupWindow(uiPosition)
        }

        override fun itemClick(uiPosition: Int, product: CartProductEntity) {
            // In normal mode a tap opens the product detail only for goods on sale. In edit mode
            // the tap toggles the row's selection instead.
            if (mode == 0) {
                if (product.isGoodsOnSale) {
                    ProductDetailActivity.normalProduct(requireContext(), product.goodsId, true)
                }
            } else {
                (cartAdapter.data[uiPosition] as? CartProductEntity)?.selected = (cartAdapter.data[uiPosition] as? CartProductEntity)?.selected == false
                // Passes true because the flag was changed outside the adapter, so every row must
                // be redrawn before the totals are recomputed.
                refreshStatusAndPrice(true)
            }
        }

    }

    // Built on first use with the listener above. createHeaderView attaches it to the nested list.
    private val cartAdapter: CartAdapter by lazy { CartAdapter(listener) }

    // Load-more is enabled, and the header stays visible with the empty view, so the cart header
    // still shows when there are no recommendations.
    private val productAdapter = CartHotAdapter().apply {
        loadMoreModule?.isEnableLoadMore = true
        headerWithEmptyEnable = true
        loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Each load-more asks the ViewModel for the next page of recommendations with the
                // current token.
                viewModel.getProducts(AccountManager.token)
            }
        })
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Positions come from this adapter's own data, and every item is cast to
                // HotGoodEntity.
                ProductDetailActivity.normalProduct(requireActivity(), (data[position] as HotGoodEntity).id, true)
            }
        })
    }

    // 0 = normal mode, 1 = edit (delete) mode
    private var mode = 0
    // Set when a cart change is announced. On the next resume or show it triggers getCart with
    // false.
    private var refresh = false
    // Set on an account or member status change. It triggers getCart with true and clears both
    // flags.
    private var refreshAll = false

    // Wires the views once. This includes the edit toggle in the title bar, the grid with the cart
    // header, select-all, buy, delete, back-to-top, pull-to-refresh, and the bus listener.
    override fun initUI() {
        titleCart.setFragmentStatusBar()
        titleCart.setRightClickListener {
            mode = if (mode == 0) 1 else 0
            refreshModeStatus()
        }
        val recyclerView = rvCartProduct
        // The grid uses two spans.
        val manager = GridLayoutManager(activity, 2)
        manager.spanSizeLookup.isSpanIndexCacheEnabled = true
        recyclerView.layoutManager = manager
        val dip20 = ScreenUtil.dip(requireContext(), 20)
        val dip10 = ScreenUtil.dip(requireContext(), 10)
        recyclerView.addItemDecoration(GridItemDecoration(dip20, dip10))
        recyclerView.adapter = productAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The layout manager is captured when the listener is created, so it must already be
            // set on the RecyclerView at that point.
            val llm = recyclerView.layoutManager as GridLayoutManager
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisibleItem = llm.findFirstVisibleItemPosition()
                // The back-to-top button shows only after the first visible position passes 20.
                // For example, position 21 shows it and position 20 hides it.
                ivCartTop.visibility =
                    if (firstVisibleItem > 20) View.VISIBLE else View.GONE
            }
        })
        productAdapter.setEmptyView(R.layout.layout_empty_data)
        productAdapter.setHeaderView(createHeaderView())
        // The isPressed check lets only user taps through. The programmatic isChecked set in
        // refreshStatusAndPrice also fires this listener and would otherwise rewrite the
        // selection.
        cbCartAll.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                cartAdapter.refreshStatusEntity(true, isChecked, 0, 0, mode == 1)
                refreshStatusAndPrice()
            }
        }
        tvCartBuy.setOnClickListener {
            val cartIds = cartAdapter.getCartIds()
            // The adapter's selected cart ids are handed to the order submit screen.
            OrderSubmitActivity.cartBuy(requireContext(), cartIds)
        }
        // Only the "unfulfilledOrder" string reacts. The check on isShowing stops the dialog from
        // being shown again while it is open, and its OK button dismisses it and opens the order
        // list with 1.
        SharedFlowBus.on(String::class.java).observe(this, Observer {
            if (it == "unfulfilledOrder") {
                if (!dialog.isShowing) {
                    dialog.show()
                    dialog.listener = (object : HintDialog.onDilagClickListener {
                        override fun ok() {
                            dialog.dismiss()
                            OrderListActivity.open(requireActivity(), 1)
                        }
                    })
                }

            }
        })
        tvCartDelete.setOnClickListener {
            val cartIds = cartAdapter.getCartIds()
            // In edit mode the same selected ids are sent for deletion.
            viewModel.deleteCart(AccountManager.token, cartIds)
        }
        ivCartTop.setOnClickListener {
            rvCartProduct.scrollToPosition(0)
        }
        // Pull-to-refresh leaves edit mode and reloads the cart through initData.
        refreshCart.setOnRefreshListener {
            mode = 0
            refreshModeStatus()
            initData()
        }
    }

    // Every observer is bound to viewLifecycleOwner, so it is removed together with the view.
    override fun initViewModel() {
        viewModel.cartLiveData.observe(viewLifecycleOwner, Observer {
            // handlerResponseStatus sees every status before the success and failure branches run.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val response = it.response?.data
                if (response != null) {
                    // If the cast of cartList fails, null is passed to setNewData.
                    cartAdapter.setNewData(response.cartList as? MutableList<BaseNode>)
                    // The label first shows the server's totalPrice. refreshStatusAndPrice below
                    // then rebuilds it from the adapter's selection totals.
                    tvCartTotal.text = SpannedString(SpannableStringBuilder().apply {
                        append("合计:￥")
                        val styleSpan = StyleSpan(Typeface.BOLD)
                        // start and mark are both the length after the prefix, so both spans cover
                        // only the price. For example, the four-character prefix followed by
                        // "12.50" gives a span range of [4, 9).
                        val start = length
                        val sizeSpan = RelativeSizeSpan(1.2f)
                        val mark = length
                        append(response.totalPrice.showString())
                        setSpan(sizeSpan, mark, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(styleSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    })
                    refreshStatusAndPrice()
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                // A failed cart load ends the pull-to-refresh as unsuccessful.
                refreshCart.finishRefresh(false)
            }
        })

        viewModel.hotGoodsLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response

                    if (response != null) {
                        // loadMore separates the first page from later pages. The first page ends
                        // the pull-to-refresh, and a later page either completes the load or ends
                        // load-more when hasMore is false.
                        if (!response.loadMore) {
                            refreshCart.finishRefresh()
                        } else {
                            if (response.hasMore) {
                                productAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                productAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        // The first page replaces the list and later pages are appended.
                        if (response.loadMore) {
                            productAdapter.addData(response.data)
                        } else {
                            productAdapter.setNewData(response.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // page greater than 1 marks the failure as a load-more failure. Otherwise the
                    // pull-to-refresh is finished as failed.
                    if (viewModel.page > 1) {
                        productAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        refreshCart.finishRefresh(false)
                    }
                }
                else -> {}
            }
        })

        viewModel.changeNumberLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.run {
                    // Applies the server-confirmed currentNumber to the row matching cartId, then
                    // recomputes the totals.
                    cartAdapter.refreshStatusEntity(false, false, cartId, currentNumber, mode == 1)
                    refreshStatusAndPrice()
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                // On failure every row is rebound, so the displayed counts fall back to the
                // adapter data.
                cartAdapter.notifyDataSetChanged()
            }
        })

        viewModel.deleteCartLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // After a successful delete the screen leaves edit mode and reloads the cart,
                // passing false.
                mode = 0
                refreshModeStatus()
                viewModel.getCart(AccountManager.token, false)
            }
        })

        // These subscriptions only set flags. The reload waits for onResume or onHiddenChanged.
        viewModel.cartChangeSubscribe().observe(viewLifecycleOwner, Observer {
            refresh = true
        })

        viewModel.accountChangeSubscribe().observe(viewLifecycleOwner, Observer {
            refreshAll = true
        })

        viewModel.memberStatusChangeSubscribe().observe(viewLifecycleOwner, Observer {
            refreshAll = true
        })
    }

    override fun initData() {
            viewModel.getCart(AccountManager.token, true)
    }

    // refreshAll is checked first and clears refresh as well, so one show triggers at most one
    // reload. For example, with both flags set, only getCart with true runs.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && refreshAll) {
            rvCartProduct.scrollToPosition(0)
            viewModel.getCart(AccountManager.token, true)
            refreshAll = false
            refresh = false
        }

        if (!hidden && refresh) {
            rvCartProduct.scrollToPosition(0)
            refresh = false
            viewModel.getCart(AccountManager.token, false)
        }
    }

    // Runs the same flag logic as onHiddenChanged for the case where the fragment is resumed
    // rather than unhidden.
    override fun onResume() {
        super.onResume()
        if (refreshAll) {
            rvCartProduct.scrollToPosition(0)
            viewModel.getCart(AccountManager.token, true)
            refreshAll = false
            refresh = false
        }

        if (refresh) {
            rvCartProduct.scrollToPosition(0)
            refresh = false
            viewModel.getCart(AccountManager.token, false)
        }
    }

    // Mode 0 shows the edit label, the total and the buy button. Mode 1 shows the done label and
    // the delete button, and makes the total INVISIBLE so it keeps its layout space.
    private fun refreshModeStatus() {
        titleCart.setRightTextContent(getString(if (mode == 0) R.string.edit else R.string.done))
        tvCartTotal.visibility = if (mode == 0) View.VISIBLE else View.INVISIBLE
        tvCartDelete.visibility = if (mode == 0) View.GONE else View.VISIBLE
        tvCartBuy.visibility = if (mode == 0) View.VISIBLE else View.GONE
    }

    // Calling refreshStatusEntity with false, false and zeros recomputes checkStatusEntity. The
    // total, allSelected and selectAny are then read from that result.
    private fun refreshStatusAndPrice(refresh: Boolean = false) {
        if (refresh) cartAdapter.notifyDataSetChanged()
        cartAdapter.refreshStatusEntity(false, false, 0, 0, mode == 1)
        tvCartTotal.text = SpannedString(SpannableStringBuilder().apply {
            append("合计:￥")
            val styleSpan = StyleSpan(Typeface.BOLD)
            val start = length
            val sizeSpan = RelativeSizeSpan(1.2f)
            val mark = length
            append(cartAdapter.checkStatusEntity.totalPrice.showString())
            setSpan(sizeSpan, mark, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(styleSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        })
        // This programmatic set reaches the checkbox listener, where the isPressed guard ignores
        // it.
        cbCartAll.isChecked = cartAdapter.checkStatusEntity.allSelected
        tvCartBuy.isEnabled = cartAdapter.checkStatusEntity.selectAny
        tvCartDelete.isEnabled = cartAdapter.checkStatusEntity.selectAny
    }

    // Looks up the row by its position in the cart adapter. Rows that are not CartProductEntity
    // send nothing.
    private fun setCartNumber(
        uiPosition: Int,
        type: Int,
        originNumber: Int,
        maxStock: Int
    ) {
        (cartAdapter.data[uiPosition] as? CartProductEntity)?.let {
            // Rejects the change before any request when originNumber is already above maxStock
            // (or at it for an increment) or is zero or below; type 0 sends originNumber - 1,
            // type 1 sends originNumber + 1, e.g. 3 with type 1 sends 4.
            if (originNumber > maxStock || (type == 1 && originNumber >= maxStock)) {
                toast(getString(R.string.more_than_stock))
                return
            }
            if (originNumber <= 0) {
                toast(getString(R.string.product_number_change))
                return
            }
            when (type) {
                0 -> viewModel.changeCartNumber(AccountManager.token, it.cartId, originNumber - 1)
                1 -> viewModel.changeCartNumber(AccountManager.token, it.cartId, originNumber + 1)
                else -> viewModel.changeCartNumber(AccountManager.token, it.cartId, originNumber)
            }
        }
    }

    // The cart rows sit in a vertical list inside the grid header, and both lists share the same
    // empty layout.
    private fun createHeaderView(): View {
        // With a null parent, the layout params on the root of item_cart_top are not applied.
        val headView = layoutInflater.inflate(R.layout.item_cart_top, null)
        val rvCart: RecyclerView = headView.findViewById(R.id.rvCart)
        rvCart.layoutManager = LinearLayoutManager(activity)
        rvCart.adapter = cartAdapter
        (rvCart.itemAnimator as? DefaultItemAnimator)?.setSupportsChangeAnimations(false)
        cartAdapter.setEmptyView(R.layout.layout_empty_data)
        return headView
    }

    // Sends one delete request with the row's cartId converted to text. Rows that are not
    // CartProductEntity are skipped.
    private fun showConfirmPopupWindow(uiPosition: Int) {
        (cartAdapter.data[uiPosition] as? CartProductEntity)?.apply {
            viewModel.deleteCart(AccountManager.token, cartId.toString())
        }
    }

    // Created the first time the bus event arrives, which requires the fragment to be attached to
    // an activity.
    val dialog: HintDialog by lazy {
        HintDialog(requireActivity())
    }


}
