/*
 * Builds a market screen: a three-column goods grid whose header holds a banner carousel and a
 * five-column category grid, under a title bar that turns from transparent to white as the header
 * scrolls away. initUI sets up the list, header and scroll listener, and initViewModel feeds two
 * LiveData streams into the banner, the category adapter and the goods adapter. initData calls
 * marketData, and the goods adapter's load-more callback calls marketProduct. maxScrollHeight is
 * written once after the first layout and read on every scroll event.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.adapter.HomeCateAdapter
import com.lorlara.pxjs.module.home.adapter.MarketGoodsAdapter
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.vm.MarketViewModel
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.typeJump
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.activity_market.*
import kotlin.math.abs

class MarketActivity : ViewModelActivity<MarketViewModel>() {

    private val layoutResId = R.layout.activity_market

    /**
     * Assigned only in createHeaderView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bannerTop: Banner<BannerEntity, HomeBannerAdapter>
    private val categoryAdapter = HomeCateAdapter().apply {
        // The position indexes data directly because the category adapter has no header of its
        // own.
        setOnItemClickListener { _, _, position ->
            SecondCategoryActivity.open(this@MarketActivity, data[position].id)
        }
    }

    private val goodsAdapter = MarketGoodsAdapter().apply {
        loadMoreModule?.run {
            isEnableLoadMore = true
            // Each load-more callback sends the current token again; the adapter and response
            // track paging, not this class.
            setOnLoadMoreListener {
                viewModel.marketProduct(AccountManager.getToken())
            }
        }
    }

    override fun setViewModel(): MarketViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[MarketViewModel::class.java]

    override fun statusTitleBar(): View = topViewMarket

    override fun getLayoutResId(): Int = layoutResId

    override fun initUI() {
        // measuredHeight is still zero before layout, so the value is computed on the first global
        // layout and the listener then removes itself. For a 1080 px wide screen and a 200 px bar
        // this gives 810 - 200 = 610.
        topViewMarket.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Scroll distance over which the title bar fades in: banner height (3/4 of screen width) minus the bar
                maxScrollHeight = (ScreenUtil.getScreenWidth(this@MarketActivity) * 0.75 - topViewMarket.measuredHeight).toInt()
                topViewMarket.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        rvMarket.run {
            layoutManager = GridLayoutManager(this@MarketActivity, 3).apply {
                spanSizeLookup.isSpanIndexCacheEnabled = true
            }
            addItemDecoration(GridItemDecoration(ScreenUtil.dip(this@MarketActivity, 20), ScreenUtil.dip(this@MarketActivity, 10)))
            adapter = goodsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // The array is reused so each scroll event avoids allocating a new one.
                val llm = rvMarket.layoutManager as GridLayoutManager
                val pos = IntArray(2)
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Runs only while adapter position 0, the header, is visible. After it scrolls
                    // off, the last colours stay as they are.
                    if (llm.findFirstVisibleItemPosition() == 0) {
                        val child = llm.getChildAt(0) ?: return
                        child.getLocationInWindow(pos)
                        // Title bar background goes from transparent to opaque white as the header scrolls away
                        if (abs(pos[1]) <= maxScrollHeight) {
                            // Alpha grows with the header's upward offset. An offset of -305 with
                            // a limit of 610 gives 0.5 × 255 = 127.
                            val alpha = (abs(pos[1]) / maxScrollHeight.toFloat() * 255).toInt()
                            topViewMarket.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                            titleMarket.setLeftIcon(R.drawable.ic_back)
                            tvMarketSearch.setBackgroundResource(R.drawable.bg_round_white_30dp_transparent)
                        } else {
                            topViewMarket.setBackgroundColor(Color.argb(255, 255, 255, 255))
                            titleMarket.setLeftIcon(R.drawable.ic_arrow_left_black)
                            tvMarketSearch.setBackgroundResource(R.drawable.bg_round_gray_100)
                        }
                    }
                }
            })
        }
        goodsAdapter.run {
            setEmptyView(R.layout.layout_empty_data)
            // Keeps the banner and category header visible when there are no goods and the empty
            // view shows.
            headerWithEmptyEnable=true
            setHeaderView(createHeaderView())
        }
        tvMarketSearch.setOnClickListener { SearchActivity.marketOpen(this@MarketActivity, 0L) }
        ivBasket.setOnClickListener { startActivity(Intent(this@MarketActivity, CartActivity::class.java)) }
    }

    override fun initViewModel() {
        viewModel.marketProductLiveData.observe(this, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.run {
                        // A load-more response is appended. Any other response replaces the list
                        // with a mutable copy.
                        if (loadMore) goodsAdapter.addData(this.data) else goodsAdapter.setNewData(this.data.toMutableList())
                        // loadMoreEnd stops further load-more callbacks, and loadMoreComplete
                        // allows the next one.
                        if (hasMore) goodsAdapter.loadMoreModule?.loadMoreComplete() else goodsAdapter.loadMoreModule?.loadMoreEnd()
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // Marks the load-more footer as failed so the page can be requested again.
                    goodsAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {
                }
            }
        })
        viewModel.marketLiveData.observe(this, Observer {
            // Hands the status and tip to the base class handler, then fills the header only on
            // success.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.run {
                    // Replaces the banner items and starts the carousel again.
                    bannerTop.setDatas(banner).start()
                    categoryAdapter.setNewData(category.toMutableList())
                }
            }
        })
    }

    override fun initData() {
        viewModel.marketData(AccountManager.getToken())
    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MarketActivity::class.java))
        }
    }

    /**
     * Stays 0 until the first global layout.
     */
    var maxScrollHeight = 0

    private fun createHeaderView(): View {
        // Inflated without a parent because the adapter attaches it as its header.
        val view = layoutInflater.inflate(R.layout.item_top_header, null)
        bannerTop = view.findViewById<Banner<BannerEntity, HomeBannerAdapter>>(R.id.bannerTop).apply {
            // The banner follows this activity's lifecycle.
            addBannerLifecycleObserver(this@MarketActivity)
            // A banner tap passes the item's jumpType, params and title to typeJump. Data that is
            // not a BannerEntity is ignored.
            setAdapter(HomeBannerAdapter(view.context))
                .setOnBannerListener { data, _ -> (data as? BannerEntity)?.run { typeJump(this@MarketActivity, jumpType, params, title) } }
        }
        view.findViewById<RecyclerView>(R.id.rvTop).run {
            layoutManager = GridLayoutManager(this@MarketActivity,5)
            adapter=categoryAdapter
        }
        return view
    }
}
