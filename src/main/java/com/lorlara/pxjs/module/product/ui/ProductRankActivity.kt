/*
 * Shows a ranked product list for one category, with paging and a title bar that fades to white as
 * the list scrolls. open() carries the category id in the intent. initData copies that id into
 * RankViewModel and asks for the first page, and the adapter's load-more listener asks for later
 * pages through the same rankProduct call. Every result arrives on rankProductLiveData. There
 * initViewModel appends to or replaces the list according to the response's loadMore flag, then
 * sets the footer's load-more state.
 */
package com.lorlara.pxjs.module.product.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.RankAdapter
import com.lorlara.pxjs.module.product.vm.RankViewModel
import kotlin.math.abs

class ProductRankActivity : ViewModelActivity<RankViewModel>() {


    companion object {
        private const val CAT_ID = "catId"

        fun open(activity: Activity, catId: Long) {
            val intent = Intent(
                activity,
                ProductRankActivity::class.java
            ).putExtra(CAT_ID, catId)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int =
            R.layout.activity_rank

    private val rankAdapter: RankAdapter =
        RankAdapter().apply {
            // Keeps the rank header view visible while the empty view is showing.
            headerWithEmptyEnable = true
            // viewModel is read only when a load-more actually fires, not while the adapter is
            // being built as a field.
            loadMoreModule?.setOnLoadMoreListener { viewModel.rankProduct() }
        }

    override fun setViewModel(): RankViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(RankViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleRank)
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvRank).apply {
            layoutManager = LinearLayoutManager(this@ProductRankActivity)
            adapter = rankAdapter
            // 随列表滚动改变标题栏透明度
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // These values are computed once, when the listener is created. pos is reused by
                // every scroll callback to receive the window coordinates.
                val llm = layoutManager as LinearLayoutManager
                val pos = IntArray(2)
                val maxScrollHeight =
                    ScreenUtil.dip(this@ProductRankActivity, 100)
                val originHeight = ScreenUtil.dip(this@ProductRankActivity, 50)
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    llm.apply {
                        // The fade only tracks scrolling while item 0 is attached. Once it scrolls
                        // out of view, the title bar keeps the last colour it was given.
                        if (llm.findFirstVisibleItemPosition() == 0 && getChildAt(0) != null) {
                            getChildAt(0)!!.getLocationInWindow(pos)
                            // Distance of the first item's top from 50dp down the window. On a 3x
                            // screen originHeight is 150px and maxScrollHeight is 300px. A top at
                            // y=0 gives abs=150 and alpha 150/300*255=127. A top at y=-200 gives
                            // abs=350, which is over the limit, so the bar becomes opaque.
                            val abs = abs(pos[1] - originHeight)
                            if (abs <= maxScrollHeight) {
                                this@ProductRankActivity.findViewById<TitleBar>(R.id.titleRank).setBackgroundColor(
                                    Color.argb(
                                        (abs / maxScrollHeight.toFloat() * 255).toInt(),
                                        255, 255, 255
                                    )
                                )
                            } else {
                                this@ProductRankActivity.findViewById<TitleBar>(R.id.titleRank).setBackgroundColor(
                                    Color.argb(
                                        255,
                                        255,
                                        255,
                                        255
                                    )
                                )
                            }
                        }
                    }
                }
            })

        }
        rankAdapter.apply {
            setEmptyView(R.layout.layout_empty_data)
            addHeaderView(layoutInflater.inflate(R.layout.item_rank_top, null))
        }
    }

    override fun initData() {
        // A missing extra leaves catId at 0.
        viewModel.catId = intent.getLongExtra(CAT_ID, 0)
        viewModel.rankProduct()
    }

    override fun initViewModel() {
        viewModel.rankProductLiveData.observe(this, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS ->
                    it.response?.let { response ->
                        if (response.loadMore) {
                            rankAdapter.addData(response.data)
                        } else {
                            rankAdapter.setNewData(response.data)
                        }
                        // hasMore decides whether the footer waits for another page or shows the
                        // end state. Passing false to loadMoreEnd keeps the end-of-list footer
                        // shown rather than hiding it.
                        if (response.hasMore) {
                            rankAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            rankAdapter.loadMoreModule?.loadMoreEnd(false)
                        }
                    }
                // The error is printed and shown as a toast, and the footer switches to its failed
                // load-more state.
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    rankAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {}
            }
        })
    }


}
