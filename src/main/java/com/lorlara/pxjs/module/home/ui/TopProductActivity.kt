/*
 * Shows a product screen where a banner and a five-column category grid form the header of a
 * three-column product grid that pages in more items. initData asks the view model for header
 * data, and initViewModel's observers route banner and category data into the header and product
 * pages into productAdapter. A scroll listener fades the top bar to opaque white as the header
 * scrolls up, scaled by maxScrollHeight, which is measured once after the first layout. bannerTop
 * is assigned only in createHeaderView, so a header response handled before initUI has run would
 * throw.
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
import androidx.annotation.ColorInt
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.adapter.HomeCateAdapter
import com.lorlara.pxjs.module.home.adapter.MarketGoodsAdapter
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.entity.NavigationEntity
import com.lorlara.pxjs.module.home.vm.TopViewModel
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.typeJump
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import kotlin.math.abs

class TopProductActivity : ViewModelActivity<TopViewModel>() {
    override fun getLayoutResId(): Int = R.layout.activity_top_product
    /**
     * Set only by createHeaderView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var  bannerTop:Banner<BannerEntity,HomeBannerAdapter>
    private  val categoryAdapter = HomeCateAdapter().apply {
        // Each item is cast to NavigationEntity, and its name and id are passed to
        // ProductListActivity.
        setOnItemClickListener { _, _, position ->
            val item = data[position] as NavigationEntity
            ProductListActivity.topOpen(this@TopProductActivity, item.name, item.id)
        }
    }

    /**
     * Stays 0 until the first global layout of the top bar. While it is 0, only an offset of
     * exactly 0 takes the fade branch, where 0f/0 is NaN and converts to alpha 0.
     */
    internal var maxScrollHeight = 0

    private val productAdapter = MarketGoodsAdapter().apply {
        loadMoreModule?.apply {
            isEnableLoadMore = true
            setOnLoadMoreListener(OnLoadMoreListener {
                // Each load-more request sends the current token; which page comes back is decided
                // by the view model.
                viewModel.topProduct(AccountManager.getToken())
            })
        }

    }

    override fun statusTitleBar(): View {
        return findViewById<LinearLayout>(R.id.topViewTop)
    }

    override fun setViewModel(): TopViewModel {
        return ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(
                application
            )
        ).get(TopViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.topProductLiveData.observe(this, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let { response ->
                        if (response.loadMore) {
                            productAdapter.addData(response.data)
                        } else {
                            productAdapter.setNewData(response.data.toMutableList())
                        }

                        // hasMore decides whether paging stays open or is marked as ended.
                        if (response.hasMore) {
                            productAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            productAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }

                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace();
                    toast(it.statusTip)
                    // Failure marks the load-more state as failed, so later scrolls do not show it
                    // as loading.
                    productAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {}
            }
        })

        viewModel.topLiveData.observe(this, Observer {
            // Runs for every status before the switch, so non-success states are also reported.
            handlerResponseStatus(it.status,it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS ->{
                    it.response?.let {response->
                        response.data?.let {
                            // The banner gets its new data before start is called on it.
                            bannerTop.setDatas(it.banner).start()
                            categoryAdapter.setNewData(it.category.toMutableList())
                        }
                    }
                }else ->{

                }
            }
        })

    }

    override fun initUI() {


        val statusTitleBar = findViewById<LinearLayout>(R.id.topViewTop)
        // Measured after layout because measuredHeight is 0 before that. For example, a width of
        // 1080 with a bar height of 200 gives 810 - 200 = 610. The listener removes itself, so
        // this runs only once.
        statusTitleBar.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val screenWidth = ScreenUtil.getScreenWidth(this@TopProductActivity);
                val percent = (0.75 * screenWidth)
                val statusTitleBar = findViewById<LinearLayout>(R.id.topViewTop)
                maxScrollHeight = (percent - statusTitleBar.measuredHeight).toInt()
                statusTitleBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        val rvProduct = findViewById<RecyclerView>(R.id.rvTopProduct)

        rvProduct.layoutManager = GridLayoutManager(rvProduct.context, 3)
        rvProduct.adapter = productAdapter
        val leftPadding = ScreenUtil.dip(rvProduct.context, 20)
        val top = ScreenUtil.dip(rvProduct.context, 10)
        rvProduct.addItemDecoration(GridItemDecoration(leftPadding, top))

        // Fades the title bar in while the header scrolls out of view
        rvProduct.addOnScrollListener(object :RecyclerView.OnScrollListener(){

            // This cast works because the GridLayoutManager set above extends LinearLayoutManager.
            // It runs when the listener object is built, after the manager has been assigned.
            val llm = rvProduct.layoutManager as LinearLayoutManager
            // Reused for every scroll event instead of allocating a new array each time.
            val pos = IntArray(2)
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                @ColorInt val color: Int
                // Acts only while the header at position 0 is still the first visible item. Once
                // it has scrolled off, the bar keeps whatever state it was last given.
                if (llm.findFirstVisibleItemPosition() == 0) {
                    llm.getChildAt(0)?.let {
                        it.getLocationInWindow(pos)
                        if (abs(pos[1]) <= maxScrollHeight) {//最大滑动高度
                            // Example: a window y of -305 with a maximum of 610 gives 0.5, so
                            // alpha is 127 and the white is half opaque.
                            val percent = abs(pos[1]).toFloat() / maxScrollHeight
                            color = Color.argb((percent * 255).toInt(), 255, 255, 255)
                            findViewById<LinearLayout>(R.id.topViewTop).setBackgroundColor(color)
                            findViewById<TitleBar>(R.id.titleTopProduct).setLeftIcon(R.drawable.ic_back)
                            findViewById<TextView>(R.id.tvTopSearch)
                                .setBackgroundResource(R.drawable.bg_round_white_30dp_transparent)
                        } else {
                            // Past the maximum, the bar becomes fully opaque, with a dark back
                            // icon and a gray search box.
                            findViewById<TitleBar>(R.id.titleTopProduct)
                                .setLeftIcon(R.drawable.ic_arrow_left_black)
                            findViewById<LinearLayout>(R.id.topViewTop)
                                .setBackgroundColor(Color.argb(255, 255, 255, 255))

                            findViewById<TextView>(R.id.tvTopSearch)
                                .setBackgroundResource(R.drawable.bg_round_gray_100)
                            // Ends the callback early, although no further code follows it.
                            return
                        }
                    }
                }
            }
        })

        productAdapter.run {
            setEmptyView(R.layout.layout_empty_data)
            // Keeps the banner header visible while the empty view is shown.
            headerWithEmptyEnable = true
            setHeaderView(createHeaderView())

        }
        findViewById<TextView>(R.id.tvTopSearch).setOnClickListener {
            SearchActivity.topOpen(this)
        }

        findViewById<ImageView>(R.id.ivBasket)
            .setOnClickListener {
                startActivity(Intent(this, CartActivity::class.java))
            }

    }

    override fun initData() {
        viewModel.topData(AccountManager.getToken())
    }

    private fun createHeaderView(): View {
        // Inflated without a parent because the adapter attaches it as a header.
        val headerView = layoutInflater.inflate(R.layout.item_top_header, null)
        bannerTop = headerView.findViewById(R.id.bannerTop)
        bannerTop.addBannerLifecycleObserver(this).setAdapter(HomeBannerAdapter(headerView.context))
            .setOnBannerListener(object : OnBannerListener<Any> {
                override fun OnBannerClick(data: Any?, position: Int) {
                    (data as? BannerEntity)?.let {
                        typeJump(this@TopProductActivity, it.jumpType, it.params, it.title)
                    }
                }
            })

        val rvHomeCategory = headerView.findViewById<RecyclerView>(R.id.rvTop)
        // The categories are shown five per row.
        rvHomeCategory.layoutManager = GridLayoutManager(this, 5)
        rvHomeCategory.adapter = categoryAdapter

        return headerView
    }


    companion object {

        /**
         * Starts this screen from any activity without extras.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, TopProductActivity::class.java))
        }
    }
}
