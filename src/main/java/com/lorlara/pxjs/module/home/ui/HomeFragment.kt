/*
 * Builds the home tab as a two-column RecyclerView whose adapter carries a header view (banners,
 * category grid, sell tabs) followed by a sellData node and pages of hot goods. Pull-to-refresh
 * calls getData, whose home-data response fills the header through setHomeData and resets the
 * list. Hot-goods pages arrive separately through hotGoodsLiveData and are appended, and load-more
 * asks the view model for further pages. Account, member-status and logout events only set the
 * refresh flag, which triggers an automatic refresh the next time the fragment is resumed or shown
 * again. Scrolling fades the title bar from transparent to white and shows a back-to-top button.
 */
package com.lorlara.pxjs.module.home.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.tabs.TabLayout
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.group.ui.GroupListActivity
import com.lorlara.pxjs.module.group.ui.PromotionListActivity
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.adapter.HomeCateAdapter2
import com.lorlara.pxjs.module.home.adapter.HomeSellGoodAdapter
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.entity.GrassEntity
import com.lorlara.pxjs.module.home.entity.HomeEntity
import com.lorlara.pxjs.module.home.entity.HotGoodsHeaderEntity
import com.lorlara.pxjs.module.home.entity.NavigationEntity
import com.lorlara.pxjs.module.home.popup.NewCouponPopupWindow
import com.lorlara.pxjs.module.home.vm.HomeViewModel
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.mine.ui.SystemNotificationActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.typeJump
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.lorlara.pxjs.module.find.ui.FindArticleDetailActivity
import com.lorlara.pxjs.module.mine.ui.CouponCenterActivity
import kotlin.math.abs

class HomeFragment : ViewModelFragment<HomeViewModel>() {

    /**
     * Category grid in the header; a click dispatches on the item's jumpType, and any value
     * outside 0 to 8 does nothing.
     */
    private val cateAdapter: HomeCateAdapter2 =
        HomeCateAdapter2().apply {
            setOnItemClickListener { adapter, view, position ->
                val item = (adapter.data[position] as NavigationEntity)
                when (item.jumpType) {
                    0 -> {
                        MallActivity.open(requireActivity())
                    }
                    1 -> {
                        MarketActivity.open(requireActivity())
                    }
                    2 -> {
                        TopProductActivity.open(requireActivity())
                    }
                    3 -> {
                        startActivity(Intent(activity, CouponCenterActivity::class.java))
                    }
                    // Merchant application needs a login; otherwise isUserApply runs and its
                    // result comes back through applyLiveData, whose observer opens
                    // MerchantRegisterActivity.
                    4 -> {
                        if (AccountManager.token.isEmpty()) {
                            LoginActivity.jump2Login(requireActivity())
                        } else {
                            viewModel.isUserApply()
                        }
                    }
                    5->{
                        WelfareActivity.welfare(requireActivity())
                    }
                    6 -> {
                        startActivity(Intent(activity, CategoryActivity::class.java))
                    }
                    // 商品分类
                    7 -> {
                        // For jumpType 7 and 8, params must hold a decimal integer category id,
                        // because toInt throws on other text; null or empty params skip the jump.
                        item.params?.let {
                            if (it.isNotEmpty())
                                SecondCategory1Activity.goodsCate(requireActivity(), it.toInt())
                        }

                    }
                    8 -> {
                        item.params?.let { if (it.isNotEmpty()) ProductListActivity.categoryOpen(requireContext(),item.name,it.toInt()) }
                    }

                }
            }
        }
    /**
     * Load-more asks the view model for the next hot-goods page; the page counter lives in the
     * view model, and results come back through the hotGoodsLiveData observer.
     */
    private val sellAndGoodAdapter: HomeSellGoodAdapter =
        HomeSellGoodAdapter().apply {
            loadMoreModule?.setOnLoadMoreListener {
                viewModel.getHotGoods(AccountManager.token)
            }
        }
    /**
     * Lazy, so the popup is built only when the first coupon arrives, and it is built from the
     * application object rather than the activity.
     */
    private val couponPopupWindow: NewCouponPopupWindow by lazy {
        NewCouponPopupWindow(requireActivity().application)
    }

    /**
     * Set by account, member-status and logout events, and cleared right after an autoRefresh, so
     * several events before the next resume or show cause one refresh.
     */
    private var refresh = false

    /**
     * Scoped to the activity, so every fragment of the same activity that asks for HomeViewModel
     * gets this instance and its live data.
     */
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(HomeViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_home

    private var maxScrollHeight = 0f

    override fun initUI() {
        // Scroll distance over which the title bar fades in, 63% of screen width; on a 1080 px
        // wide screen that is 680.4 px.
        maxScrollHeight = ScreenUtil.getScreenWidth(requireContext()) * 0.63f
        requireView().findViewById<TitleBar>(R.id.titleHome)
            .setFragmentStatusBar()
        requireView().findViewById<RecyclerView>(R.id.rvHome)
            .apply {
                val gridLayoutManager = GridLayoutManager(context, 2)
                val spanSizeLookup = gridLayoutManager.spanSizeLookup
                spanSizeLookup.isSpanIndexCacheEnabled = true
                layoutManager = gridLayoutManager
                addItemDecoration(
                    GridItemDecoration(
                        ScreenUtil.dip(requireContext(), 20),
                        ScreenUtil.dip(requireContext(), 10)
                    )
                )
                // The layout manager is assigned above this point, so the scroll listener below
                // can cast it when it is created.
                adapter = sellAndGoodAdapter
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    val llm = layoutManager as GridLayoutManager
                    // Reused buffer for getLocationInWindow, so each scroll event needs no new
                    // array.
                    val pos = intArrayOf(0, 0)
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
                        // Fading is computed only while position 0, which holds the adapter's
                        // header view, is the first visible item; once it scrolls off, the bar
                        // keeps the state set by the last check.
                        if (firstVisibleItemPosition == 0 && llm.getChildAt(0) != null) {
                            llm.getChildAt(0)!!.getLocationInWindow(pos)
                            if (abs(pos[1]) <= maxScrollHeight) {
                                // Alpha grows with the header's distance from the window top; for
                                // example, pos[1] = -340 with a maximum of 680.4 gives 255 ×
                                // 0.4997, or 127, about half opaque.
                                val alpha = (255 * (abs(pos[1]) / maxScrollHeight)).toInt()
                                requireView().findViewById<TitleBar>(R.id.titleHome)
                                    .setDividerVisible(false)
                                    .setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                                requireView().findViewById<TextView>(R.id.tvSearch)
                                    .setBackgroundResource(R.drawable.bg_round_white_30dp_transparent)
                                requireView().findViewById<TitleBar>(R.id.titleHome)
                                    .setDividerVisible(false)
                            } else {
                                requireView().findViewById<TitleBar>(R.id.titleHome)
                                    .setDividerVisible(true)
                                    .setBackgroundColor(Color.argb(255, 255, 255, 255))
                                requireView().findViewById<TextView>(R.id.tvSearch)
                                    .setBackgroundResource(R.drawable.bg_round_gray_100)
                                requireView().findViewById<TitleBar>(R.id.titleHome)
                                    .setDividerVisible(true)
                            }
                        }

                        val ivTop = requireView().findViewById<ImageView>(R.id.ivHomeTop)
                        // The back-to-top button stays hidden for the first 11 positions, 0
                        // through 10, and appears once the first visible item is further down.
                        ivTop.visibility =
                            if (firstVisibleItemPosition <= 10) View.GONE else View.VISIBLE

                    }
                })
            }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome)
            .setOnRefreshListener {
                getData()
            }
        // Must run before the ivHomeAd click listener below, because createHeaderView is what
        // assigns that lateinit field.
        sellAndGoodAdapter.setHeaderView(createHeaderView())
        requireView().findViewById<TextView>(R.id.tvSearch)
            .setOnClickListener {
                SearchActivity.homeOpen(requireActivity(), 0L)
            }

        sellAndGoodAdapter.setEmptyView(R.layout.rv_home_error)

        // Sets the shared view model's tab index to 2.
        ivHomeAd.setOnClickListener {
            viewModel.tabIndexLiveData.value = 2
        }

        requireView().findViewById<ImageView>(R.id.ivMessage).setOnClickListener {
            if (AccountManager.token.isNotBlank()) {
                startActivity(Intent(requireContext(), SystemNotificationActivity::class.java))
            } else {
                LoginActivity.jump2Login(requireActivity())
            }
        }

        requireView().findViewById<ImageView>(R.id.ivHomeTop).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.rvHome).scrollToPosition(0)
        }
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the fragment's view is
     * destroyed.
     */
    override fun initViewModel() {
        viewModel.hotGoodsLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // A non-loadMore response answers a refresh, closes the spinner and lets
                    // load-more ask for the next page. A loadMore response either completes
                    // load-more or ends it when hasMore is false.
                    it.response?.let { response ->
                        if (!response.loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome)
                                .finishRefresh()
                            sellAndGoodAdapter.loadMoreModule?.isEnableLoadMore = true
                        } else {
                            if (response.hasMore)
                                sellAndGoodAdapter.loadMoreModule?.loadMoreComplete()
                            else
                                sellAndGoodAdapter.loadMoreModule?.loadMoreEnd()
                        }
                        // Only a first-page response adds a HotGoodsHeaderEntity, so the hot-goods
                        // heading appears once per refresh, ahead of that page's goods.
                        if (!response.loadMore) sellAndGoodAdapter.addData(HotGoodsHeaderEntity())
                        sellAndGoodAdapter.addData(response.data as MutableList<BaseNode>)
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // A page above 1 means the failed request was a load-more, so only load-more
                    // is marked failed; otherwise the pull-to-refresh spinner stops and reports
                    // failure.
                    if (viewModel.page > 1) {
                        sellAndGoodAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome)
                            .finishRefresh(false)
                    }
                }
            }
        })

        viewModel.applyLiveData.observe(viewLifecycleOwner, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            // Handles status messages first, then opens registration only when the response
            // carries data.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { response ->
                    response.data?.let { data ->
                        MerchantRegisterActivity.open(requireActivity(), data)
                    }
                }
            }
        })

        // The refresh is deferred: these observers only set the flag, and onResume or
        // onHiddenChanged perform it.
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

    /**
     * Fragments switched with show and hide do not get onResume, so this path refreshes when the
     * tab becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && refresh) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome).autoRefresh()
            refresh = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (refresh) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome).autoRefresh()
            refresh = false
        }
    }

    /**
     * Requests home data for the current token; the observer is attached only if the returned live
     * data has none yet, so a call that gets back an observed live data only starts the request.
     */
    fun getData() {
        // Attach the observer only if the live data has none yet
        viewModel.getHomeData(AccountManager.token)
            .run { if (hasObservers()) null else this }?.observe(viewLifecycleOwner, Observer {
                // On success the spinner keeps running; the first hot-goods page finishes it. A
                // failure stops it here with the failed state.
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.data?.let { data -> setHomeData(data) }
                } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome)
                        .finishRefresh(false)
                }
            })
    }

    /**
     * autoRefresh fires the refresh listener set in initUI, which calls getData for the first
     * load.
     */
    override fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshHome).autoRefresh()
    }


    /**
     * Assigned only in createHeaderView; reading any of these lateinit fields earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bannerHome: Banner<BannerEntity, HomeBannerAdapter>
    private lateinit var bannerGrass: Banner<GrassEntity, HomeGrassAdapter>
    private lateinit var ivHomeAd: ImageView
    private lateinit var ivGroup: ImageView
    private lateinit var ivGrass: ImageView

    private fun createHeaderView(): View {
        // Inflated without a parent because the adapter attaches it as its header.
        val headerView = layoutInflater.inflate(R.layout.item_home_header, null)
        bannerHome = headerView.findViewById(R.id.bannerHome)
        bannerGrass = headerView.findViewById(R.id.bannerGrass)
        ivHomeAd = headerView.findViewById(R.id.ivHomeAd)
        ivGroup = headerView.findViewById(R.id.ivGroup)
        ivGrass = headerView.findViewById(R.id.ivGrass)
        headerView.findViewById<RecyclerView>(R.id.rvHomeCate)
            .apply {
                // Horizontal grid with two rows, so navigation items fill column by column and
                // scroll sideways.
                layoutManager =
                    GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
                adapter = cateAdapter
            }
        headerView.findViewById<TabLayout>(R.id.tabHome)
            .apply {
                addTab(
                    newTab().setCustomView(R.layout.item_home_tab_sell)
                )
                addTab(
                    newTab().setCustomView(R.layout.item_home_tab_next_sell)
                )
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(p0: TabLayout.Tab?) {
                        // ConfigManager.HOME_TAB is true only while the first tab, position 0, is
                        // selected.
                        ConfigManager.HOME_TAB = p0 != null && p0.position == 0
                        p0?.customView?.isSelected = true
                        // Swaps the sellData node's children between sell and nextSell using the
                        // cached home data; before any home data has arrived nothing changes.
                        // sellData must be non-null here or the !! throws.
                        viewModel.homeDataLiveData.value?.let {
                            it.response?.let { response ->
                                response.data?.let { homeEntity ->
                                    sellAndGoodAdapter.nodeReplaceChildData(
                                        homeEntity.sellData!!,
                                        if (p0 != null && p0.position == 0) homeEntity.sell else homeEntity.nextSell
                                    )
                                }
                            }
                        }

                    }

                    override fun onTabUnselected(p0: TabLayout.Tab?) {
                        p0?.customView?.isSelected = false
                    }

                    override fun onTabReselected(p0: TabLayout.Tab?) {

                    }
                })
            }
        headerView.findViewById<View>(R.id.btnHomeGroup).setOnClickListener {
            GroupListActivity.startActivity(activity)
        }
        headerView.findViewById<View>(R.id.btnHomePromotion).setOnClickListener {
            PromotionListActivity.startActivity(activity)
        }

        // The lifecycle observer ties the banner's auto-play to this fragment's lifecycle.
        bannerHome.setIndicator(CircleIndicator(headerView.context))
            .addBannerLifecycleObserver(this)
            .setAdapter(HomeBannerAdapter(headerView.context))
            .setOnBannerListener(object : OnBannerListener<Any> {
                override fun OnBannerClick(data: Any?, position: Int) {
                    // Items that are not BannerEntity are ignored; otherwise typeJump routes by
                    // the banner's jumpType and params.
                    val banner = data as? BannerEntity
                    banner?.let {
                        typeJump(
                            requireContext(),
                            it.jumpType,
                            it.params,
                            it.title
                        )
                    }
                }
            })
        // Vertical ticker that users cannot swipe; clicking an item opens the article with that
        // grass id.
        bannerGrass.setOrientation(Banner.VERTICAL)
            .setUserInputEnabled(false)
            .addBannerLifecycleObserver(this)
            .setAdapter(HomeGrassAdapter(headerView.context))
            .setOnBannerListener(object : OnBannerListener<Any> {
                override fun OnBannerClick(data: Any?, position: Int) {
                    val grass = data as? GrassEntity
                    grass?.let {
                        FindArticleDetailActivity.openDetail(headerView.context, it.id)
                    }
                }
            })
        return headerView
    }

    /**
     * Fills every header widget from one home response; it runs only from getData's success
     * branch, after createHeaderView has set the lateinit views.
     */
    private fun setHomeData(data: HomeEntity) {
        bannerHome.setDatas(data.banner)
            .start()
        cateAdapter.setNewData(data.navigation.toMutableList())
        ImageUtils.loadRoundCornerImage(this, ivHomeAd, data.ad?.image ?: "")
        // The ad image is hidden for members and shown for everyone else, and this is rechecked on
        // every refresh.
        ivHomeAd.visibility = if (AccountManager.isMember()) View.GONE else View.VISIBLE
        ImageUtils.loadImage(this, ivGroup, data.group_image ?: "")
        ImageUtils.loadImage(this, ivGrass, data.spike_image ?: "")
        bannerGrass.setDatas(data.grass)
            .start()

        // Replaces the adapter's data with a single sellData node, which drops the hot-goods rows
        // and header added for earlier pages. A refresh therefore starts the list over from this
        // node. Load-more stays off until the first hot-goods page, already asked for, arrives.
        sellAndGoodAdapter.setNewData(mutableListOf(data.sellData!!))
        // Load-more is re-enabled when the first hot-goods page of the refresh succeeds.
        sellAndGoodAdapter.loadMoreModule?.isEnableLoadMore = false
        // The coupon popup is shown on every home response that includes a coupon, including each
        // refresh.
        data.coupon?.let {
            couponPopupWindow.setData(it)
            couponPopupWindow.showPopupWindow()
        }
    }
}
