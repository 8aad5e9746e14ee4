/*
 * Shows one category screen: a banner, a horizontal strip of sub-category tabs, and a vertical
 * list, all filled from one view-model response requested in initData and delivered to the
 * observer in initViewModel. The intent's type extra picks both the request and the search screen,
 * and its id extra picks the category. Tab positions are used directly as list positions. Tapping
 * a tab or picking in the popup scrolls the list to that index, and dragging the list highlights
 * the tab of its first visible row. The strip width is measured once after first layout and used
 * to offset tab scrolling.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.adapter.MarketCateAdapter
import com.lorlara.pxjs.module.home.adapter.MarketListAdapter2
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.popup.MarketTabPopupWindow
import com.lorlara.pxjs.module.home.vm.MarketViewModel
import com.lorlara.pxjs.utils.typeJump
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

/**
 * 二级分类页面
 */
class SecondCategoryActivity : ViewModelActivity<MarketViewModel>() {

    /**
     * A missing type extra reads as TYPE_MARKET and a missing id as 0, both in initUI and
     * initData.
     */
    companion object {
        private const val TYPE_MARKET = 0
        private const val TYPE_GOODS = 1
        private const val TYPE = "type"
        private const val ID = "id"
        fun open(activity: Activity, id: Int) {
            activity.startActivity(
                Intent(activity, SecondCategoryActivity::class.java)
                    .putExtra(ID, id)
                    .putExtra(TYPE, TYPE_MARKET)
            )
        }

        /**
         * Takes any Context rather than an Activity; TYPE_GOODS later routes to secondCate and
         * SearchActivity.homeOpen.
         */
        fun goodsCate(context: Context, id: Int) {
            context.startActivity(
                Intent(context, SecondCategoryActivity::class.java)
                    .putExtra(ID, id)
                    .putExtra(TYPE, TYPE_GOODS)
            )
        }
    }

    /**
     * AndroidViewModelFactory passes the application to MarketViewModel.
     */
    override fun setViewModel(): MarketViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MarketViewModel::class.java)
    }

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleSecond)

    override fun getLayoutResId(): Int = R.layout.activity_second_category

    private val cateAdapter = MarketCateAdapter()
    private val cateListAdapter = MarketListAdapter2()
    override fun initUI() {
        findViewById<TextView>(R.id.tvSecondSearch)
            .setOnClickListener {
                if (intent.getIntExtra(TYPE, TYPE_MARKET) == TYPE_MARKET) {
                    SearchActivity.marketOpen(this, intent.getIntExtra(ID, 0).toLong())
                } else {
                    SearchActivity.homeOpen(this, intent.getIntExtra(ID, 0).toLong())
                }
            }
        findViewById<ImageView>(R.id.ivSecondCategory)
            .setOnClickListener {
                // The popup is built on first tap and reopened with the currently highlighted tab,
                // so both selectors agree.
                popupWindow.setSelectedPosition(cateAdapter.getSelectedPosition())
                    .showPopupWindow()
            }
        val rvSecondCategory = findViewById<RecyclerView>(R.id.rvSecondCategory)
        rvSecondCategory.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvSecondCategory.adapter = cateAdapter
        // Until this runs after the first layout, cateWidth stays 0, so early tab scrolls use
        // offset 0; the listener removes itself so the width is read only once.
        rvSecondCategory.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                cateWidth = rvSecondCategory.measuredWidth
                rvSecondCategory.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        findViewById<RecyclerView>(R.id.rvSecondList).apply {
            layoutManager = LinearLayoutManager(this@SecondCategoryActivity)
            adapter = cateListAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Only user drags update the tab, so the list scrolls done by tab clicks don't
                // feed back into the selection.
                var isDrag = false
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!isDrag) return
                    val linearLayoutManager = layoutManager as LinearLayoutManager
                    var first = linearLayoutManager.findFirstVisibleItemPosition()
                    val last = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    val b = canScrollVertically(-1)
                    // Near the end the last row may never reach the top, so when the last row is
                    // fully visible and the list is not at its top, the last tab is chosen.
                    // Example: five rows, first visible 3, row 4 fully shown, so tab 4 is
                    // selected.
                    if (last == cateAdapter.data.lastIndex && b) {
                        first = cateAdapter.data.lastIndex
                    }
                    if (cateAdapter.getSelectedPosition() == first) {
                        return
                    }

                    cateAdapter.selectPosition(first)
                    val layoutManager2 = rvSecondCategory.layoutManager as LinearLayoutManager
                    // Places the tab's start at half the strip width. Example: cateWidth 1080 puts
                    // the tab at 540 px from the left.
                    layoutManager2.scrollToPositionWithOffset(first, cateWidth / 2)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // SETTLING is not handled, so isDrag stays true through a fling and the tab
                    // keeps following until the list is idle.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //手指触摸滑动
                        isDrag = true
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) { //停止滑动
                        isDrag = false
                    }
                }
            })
        }
        cateListAdapter.setEmptyView(R.layout.layout_empty_data)
        findViewById<Banner<BannerEntity, HomeBannerAdapter>>(R.id.bannerSecond).apply {
            // Banner height is three quarters of the screen width. Example: 1080 px gives 810 px.
            layoutParams.height = (ScreenUtil.getScreenWidth(this@SecondCategoryActivity) * 0.75).toInt()
            addBannerLifecycleObserver(this@SecondCategoryActivity)
                .setAdapter(HomeBannerAdapter(this@SecondCategoryActivity))
            setOnBannerListener(object : OnBannerListener<BannerEntity> {
                override fun OnBannerClick(data: BannerEntity?, position: Int) {
                    // Clicks with null data do nothing; otherwise the entry's jumpType, params and
                    // title decide where typeJump goes.
                    data?.let {
                        typeJump(this@SecondCategoryActivity, it.jumpType, it.params, it.title)
                    }
                }
            })
        }
        cateAdapter.setOnItemClickListener { _, _, position ->
            findViewById<AppBarLayout>(R.id.appBarSecond).setExpanded(false, false)
            if (position == cateAdapter.getSelectedPosition()) {
                return@setOnItemClickListener
            }

            cateAdapter.selectPosition(position)
            val layoutManager2 = rvSecondCategory.layoutManager as LinearLayoutManager
            layoutManager2.scrollToPositionWithOffset(position, cateWidth / 2)
            Log.e("itemClick", "position:$position")
            // scrollToPosition only makes the row visible, not first. After 50 ms, if another row
            // is first, the list scrolls by that row's bottom edge to push it off the top. If the
            // view is not found it scrolls 0.
            findViewById<RecyclerView>(R.id.rvSecondList).scrollToPosition(position)
            findViewById<RecyclerView>(R.id.rvSecondList).postDelayed({
                val manager = findViewById<RecyclerView>(R.id.rvSecondList).layoutManager as LinearLayoutManager
                val firstVisiblePosition =
                    manager.findFirstVisibleItemPosition()
                if (firstVisiblePosition != position) {
                    val firstView = manager.findViewByPosition(firstVisiblePosition)
                    findViewById<RecyclerView>(R.id.rvSecondList).scrollBy(0, firstView?.bottom ?: 0)
                }
            }, 50)

        }
    }

    /**
     * Width of the tab strip in pixels, set by the layout listener in initUI.
     */
    private var cateWidth = 0

    /**
     * Built lazily, so the category list is read from the live data at first use, or empty if
     * nothing has loaded. Later responses do not reach an already built popup.
     */
    private val popupWindow: MarketTabPopupWindow by lazy {
        MarketTabPopupWindow(this,
            viewModel.marketCateLiveData.value?.response?.data?.category ?: arrayListOf()) { position ->
            findViewById<AppBarLayout>(R.id.appBarSecond).setExpanded(false, false)
            // Same steps as a tab click, but the app bar collapses first and a repeat pick of the
            // current tab skips the scroll.
            if (position != cateAdapter.getSelectedPosition()) {
                cateAdapter.selectPosition(position)
                val layoutManager2 = findViewById<RecyclerView>(R.id.rvSecondCategory).layoutManager as LinearLayoutManager
                layoutManager2.scrollToPositionWithOffset(position, cateWidth / 2)
                findViewById<RecyclerView>(R.id.rvSecondList).scrollToPosition(position)
                findViewById<RecyclerView>(R.id.rvSecondList).postDelayed({
                    val manager = findViewById<RecyclerView>(R.id.rvSecondList).layoutManager as LinearLayoutManager
                    val firstVisiblePosition =
                        manager.findFirstVisibleItemPosition()
                    // As with a tab click, this check runs 50 ms later, so it reads the
                    // layout after scrollToPosition has been applied.
                    if (firstVisiblePosition != position) {
                        val firstView = manager.findViewByPosition(firstVisiblePosition)
                        findViewById<RecyclerView>(R.id.rvSecondList).scrollBy(0, firstView?.bottom ?: 0)
                    }
                }, 50)
            }
        }
    }

    override fun initViewModel() {
        // Runs on each response. handlerResponseStatus sees every status, including failures,
        // before non-success returns early.
        viewModel.marketCateLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status != HttpResponseStatus.Status.SUCCESS) {
                return@observe
            }
            it.response?.data?.let { data ->
                findViewById<Banner<BannerEntity, HomeBannerAdapter>>(R.id.bannerSecond).apply {
                    (adapter as HomeBannerAdapter).setDatas(data.banner)
                    adapter.notifyDataSetChanged()
                    start()
                }
                // With no categories the whole strip container is hidden, so the popup button and
                // tabs disappear.
                if (data.category.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.viewSecondCate)
                        .visibility = View.VISIBLE
                    cateAdapter.setNewData(data.category)
                    findViewById<RecyclerView>(R.id.rvSecondCategory).scrollToPosition(0)
                } else {
                    findViewById<LinearLayout>(R.id.viewSecondCate)
                        .visibility = View.GONE
                }
                // The list is replaced on each success and sent back to the top; with no rows the
                // empty layout set in initUI is shown.
                cateListAdapter.setNewData(data.list)
                findViewById<RecyclerView>(R.id.rvSecondList).scrollToPosition(0)
            }
        })
    }

    override fun initData() {
        // The type extra chooses marketCate or secondCate; both send the account token with the
        // id.
        val id = intent.getIntExtra(ID, 0)
        if (intent.getIntExtra(TYPE, TYPE_MARKET) == TYPE_MARKET) {
            viewModel.marketCate(AccountManager.getToken(), id)
        } else {
            viewModel.secondCate(AccountManager.getToken(), id)
        }
    }
}
