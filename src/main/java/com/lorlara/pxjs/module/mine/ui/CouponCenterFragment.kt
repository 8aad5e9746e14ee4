/*
 * Shows a paged, pull-to-refresh list of coupons filtered by a type number passed in the fragment
 * arguments, and lets the user claim a coupon or jump to the product, category or shop it applies
 * to. The adapter and its listeners are built in init, before any view exists; their lambdas read
 * viewModel only when fired. After that, initUI attaches the adapter and the refresh listener, and
 * initData stores the type in the view model and asks for the first page. initViewModel then
 * observes two streams: claim results, which redraw one row, and list pages, which either replace
 * or extend the adapter data.
 */
package com.lorlara.pxjs.module.mine.ui

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.mine.adapter.CouponCenterAdapter
import com.lorlara.pxjs.module.mine.entity.CouponEntity
import com.lorlara.pxjs.module.mine.vm.CouponViewModel
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * des: 优惠券中心
 */
class CouponCenterFragment : ViewModelFragment<CouponViewModel>() {

    /**
     * The layout is shared with the collection screen, so both initUI and the list observer look
     * up rvCollection and refreshCollection by id.
     */
    override fun getLayoutResId(): Int = R.layout.fragment_collection

    private val couponCenterAdapter: CouponCenterAdapter

    companion object {

        /**
         * The type is saved under the TYPE key; initData reads it back and falls back to 0, which
         * is TYPE_ALL, when there are no arguments.
         */
        fun newInstance(type: Int): CouponCenterFragment =
            CouponCenterFragment().apply {
                arguments = bundleOf(TYPE to type)
            }

        val TYPE_ALL = 0

        val TYPE_ALL_AREA = 1

        val TYPE_GOODS = 2

        val TYPE_SHOP = 3

        private const val TYPE = "type"
    }

    init {
        couponCenterAdapter = CouponCenterAdapter()
        // Load-more calls couponCenterList() without the true flag that pull-to-refresh passes, so
        // the view model can tell an appended page from a reload.
        couponCenterAdapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.couponCenterList()
        }
        couponCenterAdapter.setOnItemChildClickListener { _, view, position ->
            val item = couponCenterAdapter.data[position]
            when (view.id) {
                R.id.viewCoupon -> {
                    // Only the tapped row is redrawn; change animations are turned off in initUI,
                    // so the toggle does not cross-fade.
                    item.shown = !item.shown
                    couponCenterAdapter.notifyItemChanged(position)
                }

                R.id.tvCouponGet -> {
                    // The row position goes along with the request so that the claim response can
                    // name the row to refresh, through uiPosition.
                    viewModel.getCoupon(item.id, position)
                }

                R.id.tvCouponJump -> {
                    val coupon = couponCenterAdapter.data[position] as CouponEntity?
                    if (coupon != null) {
                        val params = coupon.params
                        // If useType or params is missing, the tap does nothing.
                        if (coupon.useType.isNullOrEmpty() || params == null) {
                            return@setOnItemChildClickListener
                        }
                        // For example, useType "2" with params "15" opens the product list for
                        // category 15, titled with the coupon string; any code other than "1", "2"
                        // or "3" is ignored.
                        when (coupon.useType) {
                            "1" -> {
                                ProductDetailActivity.normalProduct(
                                    requireContext(),
                                    params.toInt()
                                )
                            }
                            "2" -> {
                                ProductListActivity.categoryOpen(
                                    requireContext(),
                                    getString(R.string.coupon),
                                    params.toInt()
                                )
                            }
                            "3" -> {
                                ShopActivity.open(
                                    requireContext(),
                                    "",
                                    params.toInt()
                                )
                            }
                            else -> {
                                return@setOnItemChildClickListener
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setViewModel(): CouponViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )
            .get(CouponViewModel::class.java)
    }

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvCollection).apply {
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(requireContext())
            adapter = couponCenterAdapter
            // A 20dp top gap with clipToPadding off lets rows scroll up through the gap instead of
            // being cut off at it.
            setPadding(0, ScreenUtil.dip(context, 20), 0, 0)
            clipToPadding = false
            // The empty-data layout is shown whenever the adapter holds no items, for example
            // after a first page that came back empty.
            couponCenterAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection).apply {
            setOnRefreshListener {
                viewModel.couponCenterList(true)
            }
        }
    }

    override fun initData() {
        viewModel.useType = arguments?.getInt(TYPE) ?: 0
        viewModel.couponCenterList()
    }

    override fun initViewModel() {
        viewModel.getCouponLiveData.observe(viewLifecycleOwner, { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.apply {
                    (msg ?: getString(
                        R.string.coupon_get_success
                    )).let {
                        toast(it)
                    }
                    couponCenterAdapter.refreshItem(uiPosition)
                }
            }
        })
        viewModel.couponCenterListLiveData.observe(viewLifecycleOwner, { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.apply {
                        // The response's loadMore flag decides which widget to close: the refresh
                        // header for a reload, or the load-more footer for a next page, marked
                        // complete or ended depending on hasMore.
                        if (!loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                                .finishRefresh()
                        } else {
                            if (hasMore) {
                                couponCenterAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                couponCenterAdapter.loadMoreModule?.loadMoreEnd(true)
                            }
                        }
                        // A next page is appended after the current items, while a reload replaces
                        // them all, which also resets the list after pull-to-refresh.
                        if (loadMore) {
                            couponCenterAdapter.addData(data)
                        } else {
                            couponCenterAdapter.setNewData(data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    // A page number above 1 is taken to mean a load-more request failed, so only
                    // the footer is marked failed. A failure on page 1 ends the refresh with its
                    // success flag set to false.
                    if (viewModel.page > 1) {
                        couponCenterAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                            .finishRefresh(false)
                    }
                }
                else -> {}
            }
        })
    }
}
