/*
 * Shows the products of one mall category in a three-column grid that loads further pages as the
 * user scrolls. getInstance stores the category id in the fragment arguments, and initViewModel
 * copies it into the view model before initData asks for the first page. The adapter's load-more
 * listener sends the same request again. Each successful response either replaces or extends the
 * list, depending on its loadMore flag, and its hasMore flag decides whether paging continues.
 */
package com.lorlara.pxjs.module.home.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.MallCategoryProductAdapter
import com.lorlara.pxjs.module.home.vm.MallCategoryViewModel
import com.lorlara.lib.http.HttpResponseStatus

class MallCategoryProductFragment : ViewModelFragment<MallCategoryViewModel>() {
    override fun setViewModel(): MallCategoryViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(this, factory).get(MallCategoryViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mall_cate
    }

    private val productAdapter: MallCategoryProductAdapter

    /**
     * The adapter and its load-more listener are built at construction, before any view exists;
     * the listener reads viewModel only when a scroll triggers it, which happens after setup.
     */
    init {
        productAdapter = MallCategoryProductAdapter()
        productAdapter.loadMoreModule?.isEnableLoadMore = true
        productAdapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.mallCategory(AccountManager.getToken(), 1)
        }
    }

    override fun initUI() {
        // view!! means initUI must run after the fragment view has been created.
        val rvMallCate = view!!.findViewById<RecyclerView>(R.id.rvMallCate)
        rvMallCate.layoutManager = GridLayoutManager(activity, 3)
        rvMallCate.adapter = productAdapter
        rvMallCate.setPadding(
            ScreenUtil.dip(rvMallCate.context, 10),
            ScreenUtil.dip(rvMallCate.context, 10), 0, 0
        )
        productAdapter.setEmptyView(R.layout.layout_empty_data)
    }

    override fun initViewModel() {
        // Without an "id" argument the category falls back to 0.
        viewModel.cateId = arguments?.getInt(ID) ?: 0
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, even if the
        // fragment instance is kept.
        viewModel.shopListLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.data?.run {
                        if (this.loadMore) {
                            productAdapter.addData(this.goods)
                        } else {
                            productAdapter.setNewData(this.goods)
                        }
                        // loadMoreComplete lets the next scroll to the end fire the listener
                        // again, while loadMoreEnd stops further paging for this list.
                        if (this.hasMore) {
                            productAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            productAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    productAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {}
            }
        }
    }

    override fun initData() {
        viewModel.mallCategory(AccountManager.getToken(), 1)
    }

    companion object {
        private const val ID = "id"

        /**
         * Build the fragment here rather than with its constructor, so the category id is in the
         * arguments that initViewModel reads.
         */
        fun getInstance(pId: Int): MallCategoryProductFragment {
            val fragment = MallCategoryProductFragment()
            val bundle = Bundle()
            bundle.putInt(ID, pId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
