/*
 * Shows a two-column paged feed that the view model loads with the account token, and reloads it
 * after account changes. initData attaches the observer that applies each result to the adapter
 * and to both refresh and load-more indicators. Pull-to-refresh, the adapter's load-more and the
 * layout's load-more all feed that same result stream. Account, membership and logout events only
 * raise the refresh flag, which onResume or becoming unhidden consumes with one forced reload.
 */
package com.lorlara.pxjs.module.find.ui

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.FindAdapter
import com.lorlara.pxjs.module.find.vm.FindViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 发现
 */
class FindFragment : ViewModelFragment<FindViewModel>() {
    override fun getLayoutResId(): Int =
            R.layout.fragment_find
    /**
     * Request code passed to the publish screen when the post button is tapped.
     */
    private val requestCodeRefresh = 10000
    private val findAdapter = FindAdapter()
    /**
     * Several events before the next resume or show still cause only one reload, because the flag
     * is cleared once the reload is issued.
     */
    private var refresh = false

    init {
        // This is registered at construction, but viewModel is first touched only when the adapter
        // asks for more, after the view exists.
        findAdapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.findList(AccountManager.getToken())
        }
    }

    override fun setViewModel(): FindViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        val vm = ViewModelProvider(this, factory)[FindViewModel::class.java]
        return vm
    }

    override fun initUI() {
        requireView().findViewById<TitleBar>(R.id.titleFind).setFragmentStatusBar()
        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).apply {
            setOnRefreshListener {
                // The true argument marks a refresh, and the result arrives in the observer
                // attached by initData.
                viewModel.findList(AccountManager.getToken(), true)
            }
            setOnLoadMoreListener {
                // Calling initData requests the next page, and its hasObservers check keeps this
                // call from adding a second observer.
                initData()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvFind).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = findAdapter.apply {
                setEmptyView(R.layout.layout_empty_data)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivFindPost).setOnClickListener {
            FindArticlePublishActivity.publishArticle(this, requestCodeRefresh)
        }
    }

    override fun initData() {
        val live = viewModel.findList(AccountManager.getToken())
        live.let {
            // Observing only a LiveData with no observers yet keeps repeated calls from stacking
            // observers that would apply each response several times.
            if (!it.hasObservers()) it else null
        }?.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.data?.let {
                        // The post button is shown only to members.
                        requireView().findViewById<ImageView>(R.id.ivFindPost).visibility =
                            if (it.isMember) View.VISIBLE else View.GONE
                        // A load-more page is appended, while any other result, such as a refresh,
                        // replaces the list.
                        if (it.isLoadMore) findAdapter.addData(it.list) else
                            findAdapter.setNewData(it.list)
                        // When hasMore is false, loadMoreEnd tells the adapter that no further
                        // pages exist.
                        if (it.hasMore) findAdapter.loadMoreModule?.loadMoreComplete()
                        else findAdapter.loadMoreModule?.loadMoreEnd()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
                    }
                }

                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    findAdapter.loadMoreModule?.loadMoreFail()
                    // Both indicators are finished on failure too, so neither spinner keeps
                    // running.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
                }

                else -> {}
            }
        })
    }

    override fun initViewModel() {
        viewModel.accountChangeSubscribe().observe(viewLifecycleOwner, Observer {
            refresh = true
        })
        viewModel.memberStatusChangeSubscribe().observe(viewLifecycleOwner, Observer {
            refresh = true
        })
        viewModel.logoutSubscribe().observe(viewLifecycleOwner, Observer {
            refresh = true
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The reload runs only when the fragment is shown again and an event raised the flag.
        if (!hidden && refresh) {
            viewModel.findList(AccountManager.getToken(), true)
            refresh = false
        }
    }

    override fun onResume() {
        super.onResume()
        // This is the same deferred reload as in onHiddenChanged, here for when the fragment
        // resumes rather than being unhidden.
        if (refresh) {
            viewModel.findList(AccountManager.getToken(), true)
            refresh = false
        }
    }
}
