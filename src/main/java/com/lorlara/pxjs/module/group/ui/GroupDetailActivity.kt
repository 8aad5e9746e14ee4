/*
 * Shows a group-buy product detail screen and turns the user's choices into a group order.
 * initData asks GroupDetailViewModel for the product, using either deep-link query parameters or
 * an intent extra. The productLiveData observer then passes a successful response to fillData,
 * which fills the views, the banner, the HTML description, the other-group rows and the countdown.
 * The banner, tab strip and scroll listener keep the scroll position, the selected tab and the
 * video state in step. The buy buttons set group_id and open the lazily built spec window, whose
 * callbacks launch OrderSubmitGroupActivity. One Timer task counts the remaining seconds down and
 * refreshes both the main countdown and each other-group row.
 */
package com.lorlara.pxjs.module.group.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.customservice.CustomServiceActivity
import com.lorlara.pxjs.module.group.vm.GroupDetailViewModel
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.order.ui.group.OrderSubmitGroupActivity
import com.lorlara.pxjs.module.product.adapter.BannerUIEntity
import com.lorlara.pxjs.module.product.adapter.ProductAdapter
import com.lorlara.pxjs.module.product.adapter.ProductBannerAdapter
import com.lorlara.pxjs.module.product.adapter.ProductCommentAdapter
import com.lorlara.pxjs.module.product.adapter.ProductShopGoodsAdapter
import com.lorlara.pxjs.module.product.entity.Group
import com.lorlara.pxjs.module.product.entity.ProductResponse
import com.lorlara.pxjs.module.product.entity.ServiceTagEntity
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity
import com.lorlara.pxjs.module.product.popup.OnSpecChangeCallback
import com.lorlara.pxjs.module.product.popup.ProductSpecPopupWindow
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.WebViewUtils
import com.lorlara.pxjs.widget.SlowNestedScrollView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone

class GroupDetailActivity : ViewModelActivity<GroupDetailViewModel>() {
    /**
     * Group id handed to the order screen. The cart and buy-now buttons reset it to 0, an
     * other-group row sets it to that row's id, and the first spec callback replaces it with
     * shareGroupId when that is non-zero.
     */
    var group_id = 0
    /**
     * Taken from the deep link's group_id. When it is non-zero, fillData skips the other-group
     * list, the buy button gets the join label instead of the open-group label, and the first spec
     * callback sends this id as the group.
     */
    var shareGroupId = 0
    private var timer: Timer? = null
    var task: TimerTask? = null
    /**
     * Seconds left on the group countdown. countDown sets it, and the timer task lowers it by one
     * on each tick.
     */
    var remain: Long = 0
    /**
     * Groups whose rows sit in frame_other_group, in the same order as the child views.
     * refreshOtherView relies on that shared order to pair each group with its row by index.
     */
    private var otherGroup: List<Group>? = null

    /**
     * Tab positions map to scroll targets: 1 goes to the comment section, 2 to the detail section,
     * and anything else to the top. The title bar height is subtracted so that each section lands
     * just below the bar, which overlays the scroll view.
     */
    private val tabAdapter: ProductAdapter = ProductAdapter().apply {
        setOnItemClickListener { _, _, position ->
            when (position) {
                1 -> findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(
                    0,
                    findViewById<View>(R.id.commentView).top - findViewById<TitleBar>(R.id.titleProduct).height
                )
                2 -> findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(
                    0,
                    findViewById<View>(R.id.detailView).top - findViewById<TitleBar>(R.id.titleProduct).height
                )
                else -> findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(0, 0)
            }
        }
    }

    val bannerAdapter: ProductBannerAdapter = ProductBannerAdapter()

    /**
     * Reused by getServiceText, which clears it before each use.
     */
    private val builder = StringBuilder()

    /**
     * Built with the application context and created on first access. initUI adds it to the
     * container, and onDestroy removes it.
     */
    private val webView: WebView by lazy {
        WebView(this.applicationContext)
    }

    override fun getLayoutResId(): Int = R.layout.activity_product_detail

    override fun setViewModel(): GroupDetailViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    ).get(GroupDetailViewModel::class.java)

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleProduct)
    }

    /**
     * Shows the group-only frames and hides the normal price frame, because this screen reuses the
     * plain product detail layout.
     */
    override fun initUI() {
        findViewById<View>(R.id.frame_group_bar).visibility = View.VISIBLE
        findViewById<View>(R.id.frame_group_rule).visibility = View.VISIBLE
        findViewById<View>(R.id.frame_other_group).visibility = View.VISIBLE
        findViewById<View>(R.id.frame_price).visibility = View.GONE
        val recyclerView = findViewById<RecyclerView>(R.id.tabProduct)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = tabAdapter
        // Keep this scroll listener in step with the tab click handler: both use the same section
        // offsets, so tab clicks and manual scrolling select the same tab.
        findViewById<SlowNestedScrollView>(R.id.scrollProduct).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            // Distance over which the title bar fades from clear to white. For example, a screen
            // width of 1080 gives 720.
            private val maxChangeHeight = ScreenUtil.getScreenWidth(this@GroupDetailActivity) * 2 / 3
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Alpha grows in a straight line with the scroll. With maxChangeHeight 720, a
                // scrollY of 360 gives 360/720*255 = 127, and anything past 720 is plain white.
                if (scrollY <= maxChangeHeight) {
                    findViewById<TitleBar>(R.id.titleProduct).setBackgroundColor(
                        Color.argb(
                            (scrollY / maxChangeHeight.toFloat() * 255).toInt(),
                            255,
                            255,
                            255
                        )
                    )
                } else {
                    findViewById<TitleBar>(R.id.titleProduct).setBackgroundColor(Color.WHITE)
                }
                // Picks the tab from the section the top of the view has reached: before the
                // comments it is 0, before the details 1, and otherwise 2.
                if (scrollY < findViewById<View>(R.id.commentView).top - findViewById<TitleBar>(R.id.titleProduct).height) {
                    tabAdapter.selectedPosition = 0
                } else if (scrollY < findViewById<View>(R.id.detailView).top - findViewById<TitleBar>(R.id.titleProduct).height) {
                    tabAdapter.selectedPosition = 1
                } else {
                    tabAdapter.selectedPosition = 2
                }
            }

        })
        val viewPager = findViewById<ViewPager2>(R.id.bannerProduct)
        // The ViewPager2's first child is its internal RecyclerView. Turning off its overscroll
        // removes the edge glow, and the safe call covers a missing child.
        viewPager.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        viewPager.adapter = bannerAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The banner always ends with a PULL page when it has any entries. Reaching that
                // page scrolls the screen to the details, and 300 ms later the pager steps back
                // one page so the PULL page never stays shown.
                if (position == bannerAdapter.data.lastIndex && bannerAdapter.data.last().type == BannerUIEntity.PULL) {
                    findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(
                        0,
                        findViewById<View>(R.id.detailView).top - findViewById<TitleBar>(R.id.titleProduct).height
                    )
                    findViewById<ViewPager2>(R.id.bannerProduct).postDelayed({
                        viewPager.currentItem = bannerAdapter.data.lastIndex - 1
                    }, 300)
                }
                // A video can only be at index 0. Returning to it resumes playback unless the user
                // stopped it.
                if (bannerAdapter.data[0].type == BannerUIEntity.VIDEO && position == 0) {
                    if (!bannerAdapter.data[0].userStop) {
                        GSYVideoManager.onResume()
                    }
                } else if (bannerAdapter.data[0].type == BannerUIEntity.VIDEO && position > 0) {
                    // Leaving the video page while it plays pauses it and marks it as not
                    // user-stopped, so coming back to page 0 resumes it.
                    val manager = GSYVideoManager.instance()
                    // 播放中则暂停
                    if (manager.isPlaying) {
                        bannerAdapter.data[0].userStop = false
                        GSYVideoManager.onPause()
                    }
                }
            }
        })
        findViewById<View>(R.id.frame_group_rule).setOnClickListener {
            getViewModel().productLiveData.value?.response?.data?.rule_detail?.let {
                GroupRuleActivity.start(this@GroupDetailActivity, it)
            }
        }
        findViewById<TextView>(R.id.tvProductSpecName).setOnClickListener {
            showSelectSpecDialog(false)
        }
        // The single-purchase path: it needs a login, clears group_id and opens the spec window
        // with group type 2.
        findViewById<TextView>(R.id.btnNotMemberCart).setOnClickListener {
            if (TextUtils.isEmpty(AccountManager.token)) {
                LoginActivity.jump2Login(this@GroupDetailActivity)
                return@setOnClickListener
            }
            group_id = 0
            showSelectSpecDialog(false, 2)
        }
        // The group path: it clears group_id and opens the spec window with group type 1. When
        // shareGroupId is set, the spec callback replaces group_id with it.
        findViewById<TextView>(R.id.btnNotMemberBuyNow).setOnClickListener {
            //判断是否登录
            if (TextUtils.isEmpty(AccountManager.token)) {
                LoginActivity.jump2Login(this@GroupDetailActivity)
                return@setOnClickListener
            }
            group_id = 0
            showSelectSpecDialog(false, 1)
        }
        // Without shop data in the loaded product, a toast is shown instead of opening the shop.
        findViewById<TextView>(R.id.ivProductHome).setOnClickListener {
            val shop = getViewModel().productLiveData.value?.response?.data?.shop
            if (shop == null) {
                toast(getString(R.string.shop_is_owner))
                return@setOnClickListener
            }
            ShopActivity.open(this, shop.shopName, shop.id)
        }
        findViewById<TextView>(R.id.ivCustomerService).setOnClickListener {
            startActivity(Intent(this@GroupDetailActivity, CustomServiceActivity::class.java))
        }
        // Sends only the product id. The observer on collectProductLiveData flips the local
        // favourite state when the request succeeds.
        findViewById<TextView>(R.id.ivCollectionProduct).setOnClickListener {
            if (AccountManager.token.isEmpty()) {
                LoginActivity.jump2Login(this@GroupDetailActivity)
                return@setOnClickListener
            }
            val data = getViewModel().productLiveData.value?.response?.data ?: return@setOnClickListener
            getViewModel().collectGoods(AccountManager.token, data.id.toLong())
        }
        // The WebView is added to the container and set up here. fillData later loads the product
        // HTML into it, and a tapped image opens WatcherActivity with just that image.
        val container = findViewById<FrameLayout>(R.id.container)
        WebViewUtils.addWebView2Container(webView, container)
        WebViewUtils.initWebView(webView)
        WebViewUtils.addImageClickListener(webView) {
            if (!it.isNullOrEmpty()) {
                WatcherActivity.open(this@GroupDetailActivity, arrayListOf(it), 0)
            }
        }
        findViewById<View>(R.id.viewNotMember).visibility = View.VISIBLE
    }

    companion object {
        /**
         * 打开商品详情页面
         * @param id 商品id
         */
        fun normalProduct(context: Context, id: String) {
            // Sets only PRODUCT_ID, so initData takes its non-deep-link branch for intents built
            // here.
            val intent = Intent(context, GroupDetailActivity::class.java)
            intent.putExtra(PRODUCT_ID, id)
            context.startActivity(intent)
        }

        private const val PRODUCT_ID = "productId"
    }

    override fun initData() {
        // Deep links carry goods_id, share_id and optional group_id as query parameters; a
        // non-numeric or out-of-range share_id or group_id is treated as 0.
        if (intent.data != null) {
            intent?.data?.let {
                val goodsId = it.getQueryParameter("goods_id")
                val shareId = it.getQueryParameter("share_id")
                val groupId = it.getQueryParameter("group_id")
                if (!TextUtils.isEmpty(groupId)) {
                    shareGroupId = groupId?.toIntOrNull() ?: 0
                }
                getViewModel().getProduct(goodsId ?: "", shareId?.toIntOrNull() ?: 0)
            }
        } else {
            // Without a deep link, the product id must come from the PRODUCT_ID extra. When it is
            // missing or empty, only a toast is shown and no request is made.
            val id = intent.getStringExtra(PRODUCT_ID)
            if (id.isNullOrEmpty()) {
                toast(getString(R.string.product_id_error))
            } else {
                getViewModel().getProduct(id)
            }
        }
    }

    override fun initViewModel() {
        // handlerResponseStatus gets every status. Only SUCCESS with a non-null response reaches
        // fillData, which can run again whenever the LiveData emits.
        getViewModel().productLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { it1 -> fillData(it1) }
            }
        })
        // The response body is not read. On success the cached product's isCollect is inverted and
        // the icon, label and toast are drawn from the new value, so the local state assumes each
        // request toggles it.
        getViewModel().collectProductLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val data = getViewModel().productLiveData.value?.response?.data ?: return@observe
                data.isCollect = !data.isCollect
                val drawable =
                    getDrawable(if (data.isCollect) R.drawable.ic_product_collection_selected else R.drawable.ic_product_collection)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
                findViewById<TextView>(R.id.ivCollectionProduct).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
                findViewById<TextView>(R.id.ivCollectionProduct).text =
                    if (data.isCollect) getString(R.string.collection_success) else getString(R.string.collection_product)
                toast(if (!data.isCollect) getString(R.string.collection_not_success) else getString(R.string.collection_success))
            }
        })
    }

    /**
     * Pauses any banner video when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    //填充数据
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun fillData(resp: ProductResponse) {
        // Views filled here may have been hidden by an earlier call. Most branches only set GONE
        // and never restore VISIBLE, apart from the shop section, which is set both ways.
        val data = resp.data
        findViewById<TextView>(R.id.tvProductPrice).text = "￥${data.price}"
        findViewById<TextView>(R.id.tvProductEarn).text = "￥${data.marketPrice}"
        findViewById<TextView>(R.id.tvProductSale).text = "销量:${data.saleCount}"
        findViewById<TextView>(R.id.tvProductName).text = data.goodsName
        findViewById<TextView>(R.id.tvProductLocation).text = data.location
        findViewById<TextView>(R.id.tvProductSellTag).visibility =
            if (data.isHot == "1") View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvProductNewTag).visibility =
            if (data.isNew == "1") View.VISIBLE else View.GONE
        if (data.service.isEmpty()) {
            findViewById<View>(R.id.btnService).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvProductService).text =
                getServiceText(data.service)
        }
        // The rank row shows only for a positive rank. A rank of 0 or below hides the row and
        // leaves its text unchanged.
        if (data.rank <= 0) {
            findViewById<View>(R.id.btnProductRank).visibility = View.GONE
        }
        if (data.rank > 0) {
            findViewById<TextView>(R.id.tvProductRank).text = "品市销售排行榜NO.${data.rank}"
        }

        // The spec row starts with the first spec's keyName. When specPrice is null or empty, the
        // row is hidden.
        if (data.specPrice.isNullOrEmpty()) {
            findViewById<View>(R.id.btnSpec).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvProductSpecName).text =
                data.specPrice[0].keyName
        }

        if (data.comment != null) {
            findViewById<RecyclerView>(R.id.rvComment).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvComment).adapter =
                ProductCommentAdapter().apply {
                    setNewData(mutableListOf(data.comment))
                }
        } else {
            findViewById<View>(R.id.commentTitle).visibility = View.GONE
        }
        val entities = mutableListOf<BannerUIEntity>()
        // The video page uses the first image as its cover; a product with a video but no
        // images gets no cover.
        if (data.video.length > 0) {
            entities.add(BannerUIEntity(BannerUIEntity.VIDEO, data.video, data.images.firstOrNull()))
        }
        // Banner order: an optional VIDEO entry, then one IMAGE per image, then a trailing PULL
        // entry when anything was added. For example, a video and 3 images give 5 pages, indices 0
        // to 4, with PULL at 4.
        data.images.forEach {
            entities.add(BannerUIEntity(BannerUIEntity.IMAGE, null, it))
        }
        if (entities.isNotEmpty()) {
            entities.add(BannerUIEntity(BannerUIEntity.PULL, null, null))
            val viewPager = findViewById<ViewPager2>(R.id.bannerProduct)
            // Every page is kept offscreen-loaded, so the video page is not rebuilt while the user
            // pages through the images.
            viewPager.offscreenPageLimit = entities.size
        }
        bannerAdapter.setNewData(entities)
        if (data.shop != null) {
            findViewById<View>(R.id.shopView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvShopName).text = data.shop.shopName
            ImageUtils.loadCircleImage(
                this@GroupDetailActivity,
                findViewById(R.id.ivShop),
                data.shop.shopImg
            )
            findViewById<RecyclerView>(R.id.rvShopGoods).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rvShopGoods).adapter =
                ProductShopGoodsAdapter().apply {
                    setNewData(data.shop.shopGoods)
                }
        } else {
            findViewById<View>(R.id.shopView).visibility = View.GONE
        }
        WebViewUtils.loadFullScreenHtml(webView, data.goodsContent)

        findViewById<TextView>(R.id.text_count).text = "${data.people}人\n拼团"
        findViewById<TextView>(R.id.text_price).text = "￥${data.group_price}"
        val priceView = findViewById<TextView>(R.id.text_earn)
        // Assigning paint.flags replaces every flag. The strike-through branch sets it and then
        // turns on anti-aliasing. The earn branch keeps only anti-aliasing, which clears any
        // strike-through left by an earlier fill.
        if (!AccountManager.isMember() || data.share_earn.isEmpty() || data.share_earn == "0") {
            priceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
            priceView.paint.isAntiAlias = true
            priceView.text = "￥${data.marketPrice}"
        } else {
            priceView.paint.flags = Paint.ANTI_ALIAS_FLAG
            priceView.text = "赚${data.share_earn}"
        }
        // last_time is taken as seconds. Each call schedules one more task on the shared timer.
        countDown(data.last_time)
        findViewById<TextView>(R.id.text_rule).text = data.rule_brief
        // The other-group list is rebuilt only when not joining a shared group. removeAllViews
        // keeps repeated fills from piling up rows, and otherGroup is set only here, so
        // refreshOtherView does nothing for shared groups.
        if (shareGroupId == 0) {
            findViewById<LinearLayout>(R.id.frame_other_group).removeAllViews()
            otherGroup = data.other_group
            data.other_group.forEach {
                findViewById<LinearLayout>(R.id.frame_other_group).addView(getOtherView(it))
            }
            findViewById<TextView>(R.id.btnNotMemberBuyNow).text =
                "我要开团\n￥${data.group_price}"
        } else {
            findViewById<TextView>(R.id.btnNotMemberBuyNow).text =
                "立即参与\n￥${data.group_price}"
        }
        //单独购买显示原价
        findViewById<TextView>(R.id.btnNotMemberCart).text = "单独购买\n￥${data.price}"
        // Same icon and label logic as the favourite observer, so a reload shows the server's
        // isCollect.
        val drawable =
            getDrawable(if (data.isCollect) R.drawable.ic_product_collection_selected else R.drawable.ic_product_collection)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        findViewById<TextView>(R.id.ivCollectionProduct).setCompoundDrawables(
            null,
            drawable,
            null,
            null
        )
        findViewById<TextView>(R.id.ivCollectionProduct).text =
            if (data.isCollect) getString(R.string.collection_success) else getString(R.string.collection_product)
    }

    /**
     * Builds one row of frame_other_group. The row's button sets group_id to that group's id and
     * opens the spec window as a group purchase, type 1.
     */
    private fun getOtherView(item: Group): View {
        val myView = layoutInflater.inflate(R.layout.item_other_group, null)
        ImageUtils.loadCircleImage(
            this,
            myView.findViewById<ImageView>(R.id.image_avatar),
            item.avatar
        )
        myView.findViewById<TextView>(R.id.text_group_remain).text = "还差${item.diff}人成团"
        myView.findViewById<TextView>(R.id.text_create).setOnClickListener {
            group_id = item.id.toInt()
            showSelectSpecDialog(false, 1)
        }
        return myView
    }

    /**
     * Called from the timer thread with the seconds passed since the countdown started. Each
     * group's own last_time minus that gives the seconds left for its row, and a negative result
     * becomes 0.
     */
    fun refreshOtherView(past: Long) {
        if (otherGroup == null
            || findViewById<LinearLayout>(R.id.frame_other_group).childCount == 0
        ) {
            return
        }
        var t = 0
        val time = SimpleDateFormat("HH:mm:ss")
        otherGroup?.forEach {
            // Converted to milliseconds because SimpleDateFormat formats epoch milliseconds. With
            // the GMT zone, a value under a day prints as HH:mm:ss of that length.
            val tempTime = if (it.last_time < past) 0L else (it.last_time - past) * 1000
            val view = findViewById<LinearLayout>(R.id.frame_other_group)
                .getChildAt(t)
                .findViewById<TextView>(R.id.text_leave)
            runOnUiThread {
                time.timeZone = TimeZone.getTimeZone("GMT")
                // Longer than a day, whole days are written in front and the clock part wraps. For
                // example, 90061 seconds is 90061000 ms, which shows 1 day and 01:01:01.
                view.text = "剩余${if (tempTime > 24 * 60 * 60 * 1000) "${tempTime / (24 * 60 * 60 * 1000)}天" else ""}" + time.format(
                    tempTime
                )
            }
            // Moves to the next row, matching the order in which fillData added the views.
            t++
        }
    }

    /**
     * Starts a one-second countdown from time seconds on a Timer that is created once and reused.
     * The task runs right away on the timer thread, so view updates are posted with runOnUiThread.
     */
    private fun countDown(time: Long) {
        if (timer == null) {
            timer = Timer()
        }
        val countDownTask = object : TimerTask() {
            var hour = 0L
            var minute = 0L
            var second = 0L

            override fun run() {
                if (remain > 0) {
                    // Splits remain into clock parts. For example, remain 90061 gives second 1,
                    // minute 1501 % 60 = 1, hour 25 % 24 = 1, and one day shown in text_day.
                    second = remain % 60
                    minute = remain / 60 % 60
                    hour = remain / 3600 % 24
                    runOnUiThread {
                        findViewById<TextView>(R.id.text_second).text =
                            if (second >= 10) second.toString() else "0$second"
                        findViewById<TextView>(R.id.text_minute).text =
                            if (minute >= 10) minute.toString() else "0$minute"
                        findViewById<TextView>(R.id.text_hour).text =
                            if (hour >= 10) hour.toString() else "0$hour"
                        findViewById<TextView>(R.id.text_day).text =
                            (remain / 3600 / 24).toString()
                    }

                    // time - remain is the number of seconds passed since this countdown began.
                    // Every group row is shifted by it, so all rows tick together with the main
                    // countdown.
                    refreshOtherView(time - remain)
                } else {
                    // When remain is 0 or less, the task cancels itself and stops updating the
                    // views.
                    task?.cancel()
                }
                remain--
            }
        }
        task = countDownTask
        remain = time
        timer?.schedule(countDownTask, 0, 1000)
    }

    /**
     * Joins the service tag titles, each followed by a space. For example, titles A and B give "A
     * B ".
     */
    private fun getServiceText(service: List<ServiceTagEntity>): String {
        builder.setLength(0)
        service.forEach {
            builder.append(it.title).append(" ")
        }
        return builder.toString()
    }

    /**
     * 弹出规格
     */
    private fun showSelectSpecDialog(isBuy: Boolean, groupType: Int = 0) {
        // The first call builds productSpecPopupWindow. setMode passes isBuy and groupType, where
        // 0 is the default, 1 comes from the group buttons and 2 from the cart button.
        productSpecPopupWindow.setMode(isBuy, groupType)
        productSpecPopupWindow.showPopupWindow()
    }

    //商品规格
    private val productSpecPopupWindow: ProductSpecPopupWindow by lazy {
        // Because the property is lazy, its spec data comes from the product loaded when the
        // window is first opened. If no product is loaded yet, the apply block returns before
        // giving it any spec data, and later loads do not refresh it.
        ProductSpecPopupWindow(
            this,
            { specId, num ->
                if (AccountManager.token.isEmpty()) {
                    LoginActivity.jump2Login(this@GroupDetailActivity)
                    return@ProductSpecPopupWindow
                }
                val data = getViewModel().productLiveData.value?.response?.data ?: return@ProductSpecPopupWindow
                // A shared group id, when present, replaces whatever group_id the buttons set. The
                // sixth argument of this call is 1, while the other callback passes 0 and clears
                // group_id.
                if (shareGroupId != 0) {
                    group_id = shareGroupId
                }
                OrderSubmitGroupActivity.groupBuyNow(
                    this,
                    data.id,
                    specId ?: 0,
                    num,
                    group_id,
                    1,
                    data.shareId
                )
            },
            { specId, num ->
                if (AccountManager.token.isEmpty()) {
                    LoginActivity.jump2Login(this@GroupDetailActivity)
                    return@ProductSpecPopupWindow
                }
                val data = getViewModel().productLiveData.value?.response?.data ?: return@ProductSpecPopupWindow
                group_id = 0
                OrderSubmitGroupActivity.groupBuyNow(this, data.id, specId ?: 0, num, group_id, 0, data.shareId)
            },
        ).apply {
            // Keeps the bottom button labels in step with the selected spec's group price and
            // normal price. The buy label uses the same shareGroupId test as fillData.
            setOnSpecChangeCallback(object : OnSpecChangeCallback {
                override fun onSpecChange(selectSpec: SpecPriceEntity?) {
                    selectSpec?.apply {
                        if (shareGroupId == 0) {
                            this@GroupDetailActivity.findViewById<TextView>(R.id.btnNotMemberBuyNow).text =
                                "我要开团\n￥${selectSpec.group_price}"
                        } else {
                            this@GroupDetailActivity.findViewById<TextView>(R.id.btnNotMemberBuyNow).text =
                                "立即参与\n￥${selectSpec.group_price}"
                        }
                        this@GroupDetailActivity.findViewById<TextView>(R.id.btnNotMemberCart).text =
                            "单独购买\n￥${selectSpec.price}"
                    }
                }
            })
            val data = getViewModel().productLiveData.value?.response?.data ?: return@apply
            // A product without spec or specPrice gets one default entry with id 0, built from the
            // product's own prices, stock and first image. An empty string stands in for a missing
            // group price or image.
            if (data.spec == null || data.specPrice.isNullOrEmpty()) {
                setEmptyData(
                    SpecPriceEntity(
                        0,
                        "0",
                        "默认",
                        data.marketPrice,
                        data.group_price ?: "",
                        data.price,
                        data.storeCount,
                        if (data.images.isNullOrEmpty()) "" else data.images[0]
                    )
                )
            } else {
                initData(data.spec.toMutableList(), data.specPrice)
            }
        }
    }

    /**
     * The WebView is detached from its container before super.onDestroy. After that, all GSY
     * videos are released and both the timer and its task are cancelled and cleared.
     */
    override fun onDestroy() {
        WebViewUtils.removeWebView(
            webView,
            findViewById<FrameLayout>(R.id.container)
        )
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        if (task != null) {
            task?.cancel()
            task = null
        }
    }

}
