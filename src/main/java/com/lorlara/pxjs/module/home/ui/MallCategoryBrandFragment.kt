/*
 * Lists the shops of one category in a four-column grid that loads more pages as the user scrolls.
 * getInstance packs the category id into arguments, and initViewModel copies it into this
 * fragment's own view model and observes its results. initData makes the first request, and the
 * adapter's load-more listener makes each later one. A result that is not a load-more replaces the
 * grid with the top shops before the shops are appended, while a failure shows a toast and marks
 * the load-more footer as failed.
 */
package com.lorlara.pxjs.module.home.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.MallCategoryShopAdapter
import com.lorlara.pxjs.module.home.entity.MallCategoryResponse
import com.lorlara.pxjs.module.home.vm.MallCategoryViewModel

class MallCategoryBrandFragment : ViewModelFragment<MallCategoryViewModel>() {
    /**
     * The store owner is this fragment, so the instance is separate from the activity's, though
     * both are MallCategoryViewModel.
     */
    override fun setViewModel(): MallCategoryViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(MallCategoryViewModel::class.java)
    override fun getLayoutResId(): Int =
            R.layout.fragment_mall_cate

    /**
     * Built when the fragment is constructed, before any view exists; the listener reads viewModel
     * only when a load-more fires.
     */
    private val shopAdapter: MallCategoryShopAdapter = MallCategoryShopAdapter().apply {
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            // Later pages are requested without the third argument that initData passes as true.
            viewModel.mallCategory(AccountManager.getToken(), 0)
        }
    }

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvMallCate).apply {
            // Four shops per row.
            layoutManager = GridLayoutManager(activity, 4)
            adapter = shopAdapter
            // Shown while the adapter holds no items, for example when both topShop and shops are
            // empty.
            shopAdapter.setEmptyView(R.layout.layout_empty_data)
        }
    }

    override fun initViewModel() {
        // If the fragment was not built by getInstance and has no arguments, the id falls back to
        // 0.
        viewModel.cateId = arguments?.getInt(ID) ?: 0
        viewModel.shopListLiveData.observe(
            viewLifecycleOwner,
            object : Observer<HttpResponse<MallCategoryResponse>> {
                override fun onChanged(response: HttpResponse<MallCategoryResponse>?) {
                    when (response!!.status) {
                        HttpResponseStatus.Status.SUCCESS -> {
                            response.response?.data?.run {
                                // On a fresh load the top shops replace the list; shops are always appended
                                if (!loadMore) {
                                    shopAdapter.setNewData(topShop as? MutableList<BaseNode>)
                                }
                                // The load-more state is set after setNewData, which resets it, so
                                // when hasMore is false the footer shows that the end is reached.
                                if (hasMore) {
                                    shopAdapter.loadMoreModule?.loadMoreComplete()
                                } else {
                                    shopAdapter.loadMoreModule?.loadMoreEnd()
                                }
                                shopAdapter.addData(shops)
                            }
                        }
                        HttpResponseStatus.Status.FAILURE -> {
                            response.exception?.printStackTrace()
                            toast(response.statusTip)
                            // Marks the load-more footer as failed; the items already in the grid
                            // stay in place.
                            shopAdapter.loadMoreModule?.loadMoreFail()
                        }
                    }
                }
            })
    }

    override fun initData() {
        viewModel.mallCategory(AccountManager.getToken(), 0, true)
    }

    companion object {
        /**
         * This key is private, so getInstance is the only shown way to supply the id. It also
         * differs from the activity's catId key.
         */
        private const val ID = "id"
        fun getInstance(id: Int): MallCategoryBrandFragment {
            return MallCategoryBrandFragment().apply {
                arguments = Bundle().apply {
                    putInt(ID, id)
                }
            }
        }
    }
}
