/*
 * Shows a paged list of coupons in a fragment whose three integer arguments are copied into a
 * CouponViewModel before loading. The first page is requested in initData, more pages come through
 * the adapter's load-more callback, and pull-to-refresh reloads; every answer arrives on
 * couponListLiveData. The observer uses the response's loadMore flag to decide whether to append
 * or replace items, and whether to close the refresh header or the load-more footer. Tapping a
 * coupon's jump view opens a product, category or shop screen; tapping the coupon body toggles its
 * shown flag.
 */
package com.lorlara.pxjs.module.mine.ui

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.mine.adapter.CouponAdapter
import com.lorlara.pxjs.module.mine.vm.CouponViewModel
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 优惠券
 */
class CouponListFragment : ViewModelFragment<CouponViewModel>() {
    override fun getLayoutResId(): Int = R.layout.fragment_collection

    companion object {
        private const val USE_TYPE = "useType"
        private const val API_TYPE = "apiType"
        private const val STATUS = "status"

        /**
         * Packs the three integers into the arguments bundle under the keys above; initViewModel
         * reads them back.
         */
        fun newInstance(userType: Int, apiType: Int, status: Int): CouponListFragment {
            return CouponListFragment().apply {
                arguments = bundleOf(
                    USE_TYPE to userType,
                    API_TYPE to apiType,
                    STATUS to status
                )
            }
        }
    }

    /**
     * Built when the fragment object is constructed, but its lambdas touch viewModel and
     * requireContext only when a callback fires, after the view exists.
     */
    private val couponAdapter = CouponAdapter().apply {
        // Scrolling to the end calls couponList with no argument, unlike the refresh path, which
        // passes true.
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.couponList()
        }
        setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvCouponJump -> {
                    this.data[position].coupon?.let { coupon ->
                        val useType = coupon.useType
                        // Nothing happens unless the coupon has a non-empty useType and non-null
                        // params; params is parsed as the integer id passed to the target screen,
                        // and a useType other than 1, 2 or 3 is ignored.
                        if (!useType.isNullOrEmpty() && coupon.params != null) {
                            when (useType) {
                                "1" -> {
                                    ProductDetailActivity.normalProduct(
                                        requireContext(),
                                        coupon.params!!.toInt()
                                    )
                                }
                                "2" -> {
                                    ProductListActivity.categoryOpen(
                                        requireContext(),
                                        getString(R.string.coupon),
                                        coupon.params!!.toInt()
                                    )
                                }
                                "3" -> {
                                    ShopActivity.open(
                                        requireContext(),
                                        "",
                                        coupon.params!!.toInt()
                                    )
                                }
                            }
                        }
                    }
                }
                R.id.viewCoupon -> {
                    this.data[position].coupon?.let { coupon ->
                        coupon.shown = !(this.data[position].coupon?.shown ?: true)
                    }
                    // Rebinds only the tapped row so the toggled flag is redrawn.
                    this.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Scoped to this fragment, so each fragment instance gets its own view model.
     */
    override fun setViewModel(): CouponViewModel = ViewModelProvider(
        this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    )[CouponViewModel::class.java]

    override fun initData() {
        viewModel.couponList()
    }

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvCollection).apply {
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(requireContext())
            adapter = couponAdapter
            context.run {
                // Adds 20dp of top padding; with clipToPadding off, items scroll up through that
                // gap instead of being cut at it.
                setPadding(0, ScreenUtil.dip(this, 20), 0, 0)
            }
            clipToPadding = false
            // The coupon button shows only when the view model's status is 0; that status is
            // copied from the arguments in initViewModel.
            couponAdapter.showButton = viewModel.status == 0
            couponAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection).apply {
            setOnRefreshListener {
                // Refresh passes true; the observer tells a refresh answer from a load-more answer
                // by the response's loadMore flag.
                viewModel.couponList(true)
            }
        }
    }

    override fun initViewModel() {
        viewModel.apply {
            // getInt returns 0 for a missing key, and a null bundle also falls back to 0.
            useType = arguments?.getInt(USE_TYPE) ?: 0
            apiType = arguments?.getInt(API_TYPE) ?: 0
            status = arguments?.getInt(STATUS) ?: 0
            couponListLiveData.observe(viewLifecycleOwner) {
                when (it.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        it.response?.let { response ->
                            if (!response.loadMore) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                                    .finishRefresh()
                            } else {
                                if (response.hasMore) {
                                    couponAdapter.loadMoreModule?.loadMoreComplete()
                                } else {
                                    couponAdapter.loadMoreModule?.loadMoreEnd(true)
                                }
                            }
                            if (response.loadMore) {
                                couponAdapter.addData(response.data)
                            } else {
                                couponAdapter.setNewData(response.data)
                            }
                        }
                    }
                    HttpResponseStatus.Status.FAILURE -> {
                        it.exception?.printStackTrace()
                        toast(it.statusTip)
                        // The page count picks which control to reset: above 1, the load-more
                        // footer shows a failure; otherwise the refresh header closes as failed.
                        if (viewModel.page > 1) {
                            couponAdapter.loadMoreModule?.loadMoreFail()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                                .finishRefresh(false)
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
