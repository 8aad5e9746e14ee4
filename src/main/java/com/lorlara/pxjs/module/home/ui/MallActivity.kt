/*
 * Runs a mall page: a vertical shop list whose header holds a banner, a category grid and an
 * optional featured shop with a horizontal product row. initData, which pull-to-refresh also
 * calls, asks the view model for the page data, and the load-more listener asks for further shop
 * pages. Two LiveData observers fill the header and the list and close the refresh or load-more
 * state. initUI must build the header before header data arrives, because createHeaderView assigns
 * the lateinit views. A scroll listener fades the top bar from transparent to opaque white as the
 * header scrolls away.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.adapter.HomeCateAdapter
import com.lorlara.pxjs.module.home.adapter.MallAdapter
import com.lorlara.pxjs.module.home.adapter.MallProductAdapter
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.vm.MallViewModel
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.typeJump
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import kotlin.math.abs

class MallActivity : ViewModelActivity<MallViewModel>() {
    override fun getLayoutResId(): Int =
            R.layout.activity_mall
    /**
     * Setting headerWithEmptyEnable keeps the header visible while the empty view shows. Each
     * load-more request sends the current token, and the view model tracks which page comes next.
     */
    private val mallAdapter = MallAdapter().apply {
        headerWithEmptyEnable = true
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.mallShopList(AccountManager.getToken())
        }
    }
    val mallCateAdapter = HomeCateAdapter().apply {
        // Opens the category screen with the tapped item's name and id.
        setOnItemClickListener { _, _, position ->
            data[position].let {
                MallCategoryActivity.open(this@MallActivity, it.name,it.id)
            }
        }
    }
    val productAdapter = MallProductAdapter()
    /**
     * These header views are assigned only in createHeaderView; reading one before initUI has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var banner:Banner<BannerEntity,HomeBannerAdapter>
    lateinit var tvMallShopName:TextView
    lateinit var ivMallShop:ImageView
    lateinit var tvMallEnterShop:View
    lateinit var shopTop:View
    /**
     * Stays 0 until the first layout pass. For example, a screen width of 1080 and a top bar of
     * 200 give 1080*0.75-200 = 610.
     */
    var maxScrollHeight = 0
    override fun setViewModel(): MallViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    )[MallViewModel::class.java]

    override fun statusTitleBar(): View = findViewById<LinearLayout>(R.id.topViewMall)

    override fun initViewModel() {
        viewModel.mallShopLiveData.observe(this) { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.let {
                        // A non-load-more response ends the pull refresh; a load-more response
                        // either re-arms loading when hasMore is true or marks the end of the
                        // list.
                        if (!it.loadMore) {
                            findViewById<SmartRefreshLayout>(R.id.refreshMall).finishRefresh()
                        } else if (it.hasMore)
                            mallAdapter.loadMoreModule?.loadMoreComplete()
                        else
                            mallAdapter.loadMoreModule?.loadMoreEnd()

                        // Load-more pages are appended, while a fresh first page replaces the
                        // list.
                        if (it.loadMore)
                            mallAdapter.addData(it.data)
                        else
                            mallAdapter.setNewData(it.data)
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    // A page above 1 means the failed request was a load-more, so only that state
                    // is failed; otherwise the pull refresh is finished as unsuccessful.
                    if (viewModel.page > 1)
                        mallAdapter.loadMoreModule?.loadMoreFail()
                    else
                        findViewById<SmartRefreshLayout>(R.id.refreshMall).finishRefresh(false)
                }
                else -> {
                }
            }
        }
        viewModel.mallLiveData.observe(this) { response->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS){
                response.response?.data?.let { data->
                    banner.setDatas(data.banner)
                        .start()
                    mallCateAdapter.setNewData(data.category)
                    // Without a top shop, the whole featured-shop block is hidden rather than left
                    // with stale content.
                    if ( data.topShop != null){
                        shopTop.visibility = View.VISIBLE
                        tvMallShopName.text = data.topShop.shopName
                        tvMallEnterShop.setOnClickListener {
                            ShopActivity.open(this,data.topShop.shopName,data.topShop.id)
                        }
                        ImageUtils.loadCircleImage(this,ivMallShop,data.topShop.shopImg)
                        productAdapter.setNewData(data.topShop.goods)
                    } else
                        shopTop.visibility = View.GONE
                }
            }
        }
    }

    override fun initUI() {
        // The bar's measured height is only known after layout, so the threshold is computed in
        // the first global-layout callback. The listener then removes itself so the value is set
        // once.
        findViewById<LinearLayout>(R.id.topViewMall).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                maxScrollHeight = (ScreenUtil.getScreenWidth(this@MallActivity)*0.75 - findViewById<LinearLayout>(R.id.topViewMall).measuredHeight).toInt()
                findViewById<LinearLayout>(R.id.topViewMall).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        findViewById<RecyclerView>(R.id.rvMall).apply {
            layoutManager = LinearLayoutManager(this@MallActivity)
            adapter = mallAdapter
            addOnScrollListener(object :RecyclerView.OnScrollListener(){
                val llm = layoutManager as LinearLayoutManager
                val pos = IntArray(2)
                // This only reacts while item 0, the header, is the first visible child. Its
                // window y becomes negative as it scrolls up. With a threshold of 610 and a y of
                // -305, alpha = 305/610*255 = 127. While the threshold is still 0, only y = 0
                // passes, and 0f/0 gives NaN, which toInt turns into alpha 0.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0) != null) {
                        llm.getChildAt(0)!!.getLocationInWindow(pos)
                        if (abs(pos[1]) <= maxScrollHeight) {
                            // Within the threshold, the bar stays partly transparent with the
                            // light back icon, no divider and the translucent search background.
                            val alpha = (abs(pos[1]).toFloat() / maxScrollHeight * 255).toInt()
                            this@MallActivity.findViewById<LinearLayout>(R.id.topViewMall)
                                .setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                            this@MallActivity.findViewById<TitleBar>(R.id.titleMall).apply {
                                setLeftIcon(R.drawable.ic_back)
                                setDividerVisible(false)
                            }
                            this@MallActivity.findViewById<TextView>(R.id.tvMallSearch)
                                .setBackgroundResource(R.drawable.bg_round_white_30dp_transparent)
                        } else {
                            // Past the threshold, the bar is fully opaque with a divider, the dark
                            // back arrow and the gray search background.
                            this@MallActivity.findViewById<LinearLayout>(R.id.topViewMall)
                                .setBackgroundColor(Color.argb(255, 255, 255, 255))
                            this@MallActivity.findViewById<TitleBar>(R.id.titleMall).apply {
                                setDividerVisible(true)
                                setLeftIcon(R.drawable.ic_arrow_left_black)
                            }
                            this@MallActivity.findViewById<TextView>(R.id.tvMallSearch)
                                .setBackgroundResource(R.drawable.bg_round_gray_100)
                        }
                    }
                }
            })
        }
        mallAdapter.apply {
            setEmptyView(R.layout.layout_empty_data)
            setHeaderView(createHeaderView())

        }
        findViewById<TextView>(R.id.tvMallSearch).setOnClickListener {
            // Opens search with an id of 0L.
            SearchActivity.homeOpen(this, 0L)
        }
        findViewById<ImageView>(R.id.ivBasket).setOnClickListener {
            startActivity(Intent(this,CartActivity::class.java))
        }
        findViewById<SmartRefreshLayout>(R.id.refreshMall).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        viewModel.mallData(AccountManager.getToken(),true)
    }

    private fun createHeaderView():View{
        // The view is inflated with no parent because the adapter attaches it as the list header.
        val headerView = layoutInflater.inflate(R.layout.item_mall_header,null)
        banner = headerView.findViewById(R.id.bannerMall)
        tvMallShopName = headerView.findViewById(R.id.tvMallShopName)
        ivMallShop = headerView.findViewById(R.id.ivMallShop)
        tvMallEnterShop = headerView.findViewById(R.id.tvMallEnterShop)
        headerView.findViewById<RecyclerView>(R.id.rvMallCate).apply {
            // Nested scrolling is turned off so the inner grid leaves scrolling to the outer list,
            // and the grid shows five categories per row.
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@MallActivity,5)
            adapter = mallCateAdapter
        }
        headerView.findViewById<RecyclerView>(R.id.rvMallShop).apply {
            hasFixedSize()
            //创建布局管理
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = productAdapter
        }
        shopTop = headerView.findViewById(R.id.shopMallTop)
        // The lifecycle observer ties the banner's playback to this activity. Clicks act only when
        // the item is a BannerEntity, and its jump type, params and title go to typeJump.
        banner.addBannerLifecycleObserver(this@MallActivity)
            .setAdapter(HomeBannerAdapter(headerView.context))
            .setOnBannerListener(object :OnBannerListener<Any>{
                override fun OnBannerClick(data: Any?, position: Int) {
                    (data as? BannerEntity)?.let {
                        typeJump(this@MallActivity,it.jumpType,it.params,it.title)
                    }
                }
            })
        return headerView
    }

    companion object{
        /**
         * Starts this screen from any activity with no extras.
         */
        fun open(activity: Activity){
            activity.startActivity(Intent(activity,MallActivity::class.java))
        }
    }
}
