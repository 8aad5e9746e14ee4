/*
 * Shows the detail page of a points-mall item. The goods id and a number string come from the
 * intent. initData asks MemberCenterViewModel for the detail, and each successful fcDetailLiveData
 * result is stored in bean and drawn by fillData into text views, a banner pager, a problem list
 * and a WebView. A scroll listener fades the title bar, selects the section tab and shows a
 * back-to-top button, while tab clicks scroll the other way. Buy, share, service and spec actions
 * go through lazily built popups that read bean, so they only act once a detail has loaded.
 * onPause and onDestroy pause or release video, remove the WebView and stop the countdown timer.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.raltazo.mvvm.ext.util.logd
import com.raltazo.mvvm.widget.ShapeTextView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.member.entity.ScoreMallListData
import com.lorlara.pxjs.module.member.entity.Service
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.module.mine.ui.VisitLogActivity
import com.lorlara.pxjs.module.product.adapter.BannerUIEntity
import com.lorlara.pxjs.module.product.adapter.ProblemAdapter
import com.lorlara.pxjs.module.product.adapter.ProductAdapter
import com.lorlara.pxjs.module.product.adapter.ProductBannerAdapter
import com.lorlara.pxjs.module.product.adapter.SharePictureAdapter
import com.lorlara.pxjs.module.product.entity.ServiceTagEntity
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity
import com.lorlara.pxjs.module.product.popup.ProductDetailPopupWindow
import com.lorlara.pxjs.module.product.popup.ProductServiceTagPopup
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.popup.ProductSpecFCPopupWindow
import com.lorlara.pxjs.module.product.ui.ProductCommentListActivity
import com.lorlara.pxjs.module.product.ui.ProductLicenceActivity
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.module.product.ui.ShareFriendActivity
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.RxTextTool
import com.lorlara.pxjs.utils.ShareUtils
import com.lorlara.pxjs.utils.WebViewUtils
import com.lorlara.pxjs.widget.HintDialog
import com.lorlara.pxjs.widget.SlowNestedScrollView
import com.shuyu.gsyvideoplayer.GSYVideoManager

import java.util.Timer
import java.util.TimerTask

/**
 * Screen logic runs through the base class hooks: initUI wires views, initData starts the request
 * and initViewModel observes results.
 */
class MemberFCDetailActivity : ViewModelActivity<MemberCenterViewModel>() {
    companion object {
        /**
         * Opens the screen for a result with request code 666. The goods id goes under
         * "common_key" and the number string is shown as is in tvNumber, so the caller must pass
         * an Activity and an already formatted value.
         */
        fun startActivity(context: Activity, goodId: Int, number: String) {
            context.startActivityForResult(Intent(context, MemberFCDetailActivity::class.java)
                .putExtra("common_key", goodId).putExtra("number", number), 666)
        }
    }

    /**
     * Latest detail from a successful load; stays null until then, and the buy, share and service
     * handlers do nothing while it is null.
     */
    var bean : ScoreMallListData?= null
    /**
     * Filled in initData from the "common_key" extra; 0 when the extra is missing.
     */
    private var goodId = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_member_fc_detail
    }

    /**
     * Seconds left in the countdown; countDown sets it and the timer thread decrements it once per
     * tick.
     */
    var remain = 0L;
    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleProduct)
    }
    /**
     * Shared buffer for getServiceText, cleared at the start of every call so titles never pile up
     * across calls.
     */
    private val builder = StringBuilder()
    override fun initUI() {
        // When the extra is absent this is null and the template prints the word null.
        var number = intent.getStringExtra("number")
        findViewById<TextView>(R.id.tvNumber).text = "当前积分 ${number}"
        val tabProduct = findViewById<RecyclerView>(R.id.tabProduct)
        tabProduct.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        tabProduct.adapter = tabAdapter
        // First access of the lazy webView, so the WebView is created here, attached to its
        // container and only then configured.
        WebViewUtils.addWebView2Container(webView, findViewById(R.id.container))

        WebViewUtils.initWebView(webView)

        // The tapped image URL opens the viewer as a one-item list at index 0; null or empty URLs
        // are ignored.
        WebViewUtils.addImageClickListener(webView) {
            if (!it.isNullOrEmpty()) {
                WatcherActivity.open(this, arrayListOf(it), 0)
            }
        }

        // Fade distance for the title bar: two thirds of screen width, e.g. 1080 px wide gives
        // 720. coord is 1.5 screen heights, e.g. 2340 gives 3510.0, compared as a Double.
        val maxChangeHeight = ScreenUtil.getScreenWidth(this) * 2 / 3
        val coord = ScreenUtil.getScreenHeight(this) * 1.5
        findViewById<SlowNestedScrollView>(R.id.scrollProduct).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY<=10){
                findViewById<RecyclerView>(R.id.tabProduct).visibility = View.GONE
            }else{
                findViewById<RecyclerView>(R.id.tabProduct).visibility = View.GONE
            }
            // Alpha grows linearly with scroll: at scrollY 360 of 720 it is 0.5 × 255 = 127 after
            // truncation. Past the fade distance the bar is solid white with the dark back icon,
            // and ivMore switches to its selected state.
            if (scrollY <= maxChangeHeight) {
                findViewById<TitleBar>(R.id.titleProduct).setLeftIcon(R.drawable.ic_back)
                    .setBackgroundColor(Color.argb((scrollY.toFloat() / maxChangeHeight * 255).toInt(), 255, 255, 255))
                findViewById<ImageView>(R.id.ivMore).isSelected = false
            } else {
                findViewById<TitleBar>(R.id.titleProduct).setLeftIcon(R.drawable.ic_arrow_left_black)
                    .setBackgroundColor(Color.WHITE)
                findViewById<ImageView>(R.id.ivMore).isSelected = true
            }
            when {
                // Picks the tab from section positions, offset by the title bar height so a
                // section counts as reached when it slides under the bar. With commentView.top
                // 1500 and bar height 150, scrollY below 1350 selects tab 0.
                scrollY < findViewById<View>(R.id.commentView).top - findViewById<TitleBar>(R.id.titleProduct).height -> {
                    tabAdapter.selectedPosition = 0
                }
                scrollY < findViewById<View>(R.id.detailView).top - findViewById<TitleBar>(R.id.titleProduct).height -> {
                    tabAdapter.selectedPosition = 1
                }
                else -> {
                    tabAdapter.selectedPosition = 2
                }
            }
            // The back-to-top button appears only after scrolling at least 1.5 screen heights.
            findViewById<ImageView>(R.id.ivProductTop).visibility = if (scrollY >= coord) View.VISIBLE else View.GONE
        }
        val bannerProduct = findViewById<ViewPager2>(R.id.bannerProduct)
        bannerProduct.adapter = bannerAdapter
        // Child 0 of a ViewPager2 is its inner RecyclerView; the safe call covers it not being
        // attached yet.
        val childAt = bannerProduct.getChildAt(0)
        childAt?.overScrollMode = ViewPager2.OVER_SCROLL_NEVER
        bannerProduct.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The PULL entry appended by fillData is a sentinel page: landing on it jumps the
                // scroll view to the detail section, and 300 ms later the banner steps back to the
                // last real page.
                if (position == bannerAdapter.data.lastIndex && bannerAdapter.data.last().type == BannerUIEntity.PULL) {
                    val topHeight = findViewById<View>(R.id.detailView).top - findViewById<TitleBar>(R.id.titleProduct).height
                    findViewById<SlowNestedScrollView>(R.id.scrollProduct).scrollTo(0, topHeight)
                    findViewById<ViewPager2>(R.id.bannerProduct).postDelayed({
                        bannerProduct.currentItem = bannerAdapter.data.lastIndex - 1
                    }, 300)
                }
                // Video handling applies only when the first banner item is a VIDEO. Returning to
                // page 0 resumes playback unless the user stopped it. Leaving page 0 pauses a
                // playing video and clears userStop so a later return resumes it.
                if(bannerAdapter.data[0].type==BannerUIEntity.VIDEO&&position==0){
                    if(!bannerAdapter.data[0].userStop){
                        GSYVideoManager.onResume()
                    }
                }else if(bannerAdapter.data[0].type==BannerUIEntity.VIDEO&&position>0){
                    val instance = GSYVideoManager.instance()
                    if(instance.isPlaying()){
                        bannerAdapter.data[0].userStop = false
                        GSYVideoManager.onPause()
                    }
                }
            }
        })
        findViewById<TextView>(R.id.tvProductSpecName).setOnClickListener {
            // Kotlin binds the elvis before <=, so the click does nothing only when activeType is
            // 1 and last_time is missing or not positive. This reads productLiveData, not the
            // fcDetailLiveData that fills bean.
            if( viewModel.productLiveData.value?.response?.data?.activeType==1&&viewModel.productLiveData.value?.response?.data?.last_time?:0L<=0L){
            } else {
                showSelectSpecDialog()
            }
        }
        findViewById<ShapeTextView>(R.id.btnNotMemberBuyNow).setOnClickListener {
            // Login is checked before the detail, so a logged-out user goes to login even when
            // nothing has loaded yet.
            if (TextUtils.isEmpty(AccountManager.getToken())) {
                LoginActivity.jump2Login(this)
                return@setOnClickListener
            }
            if (bean == null) {
                return@setOnClickListener
            }
            // With specs the user picks one in the popup. Without specs the order opens directly
            // with itemId, which is still -1 unless a spec was picked earlier.
            if(bean?.spec!=null && bean?.spec?.isNotEmpty() == true){
                showSelectSpecDialog()
            }else{
                SubmitFCOrderActivity.startActivity(this@MemberFCDetailActivity,bean,itemId)
            }
        }
        findViewById<ImageView>(R.id.ivProductTop).setOnClickListener {
            findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(0, 0)
        }
        this.findViewById<RecyclerView>(R.id.rvSharePicture).apply {
            this.hasFixedSize()
            // Share pictures are laid out in a five-column grid.
            this.layoutManager = GridLayoutManager(this@MemberFCDetailActivity, 5)
            this.adapter = sharePicAdapter
        }
        findViewById<TextView>(R.id.tvShareDetail).setOnClickListener {
            // Shares the item name with every banner image, and only once a detail is loaded.
            bean?.let {
                ShareFriendActivity.open(
                    this@MemberFCDetailActivity,
                    text = it.goods_name,
                    images = it.images.toTypedArray()
                )
            }
        }
        findViewById<TextView>(R.id.tvProductService).setOnClickListener {
            // Only a null service list skips the popup; an empty list still opens it with no tags.
            bean?.service?.map { ServiceTagEntity(it.title, it.desc) }?.toMutableList()?.let {
                servicePopupWindow.setData(it)
                servicePopupWindow.showPopupWindow()
            }
        }
        findViewById<TextView>(R.id.tvCommentMore).setOnClickListener {
            // Reads the id extra again as a Long; the goodId field holds the same value after
            // initData.
            ProductCommentListActivity.open(this,intent.getIntExtra("common_key", 0).toLong())
        }
        findViewById<LinearLayout>(R.id.shopView).setOnClickListener {
            // The shop comes from productLiveData, and only a positive id opens the shop screen.
            viewModel?.productLiveData?.value?.response?.data?.shop?.let {shop->
                if(shop.id>0){
                    ShopActivity.open(this,shop.shopName,shop.id)
                }
            }
        }
        findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            topPopupWindow.showPopupWindow(it)
        }
        findViewById<FrameLayout>(R.id.btnQualification).setOnClickListener {
            viewModel.productLiveData.value?.response?.data?.shop?.licenceImg?.let {
                ProductLicenceActivity.open(this,it)
            }
        }
        // Switches the lower area between the HTML detail and the problem list; any other checked
        // id leaves both as they are.
        findViewById<RadioGroup>(R.id.rgProduct).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbDetail -> {
                    webView.visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvProblem).visibility = View.GONE
                }
                R.id.rbProblem -> {
                    webView.visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvProblem).visibility = View.VISIBLE
                }
                else -> {

                }
            }
        }
        findViewById<RecyclerView>(R.id.rvProblem).apply {
            this.layoutManager = LinearLayoutManager(this@MemberFCDetailActivity)
            this.adapter = problemAdapter
        }
    }

    override fun initData() {
        // Also rerun on every account change from initViewModel, so the detail is fetched again
        // for the new account.
        goodId = intent.getIntExtra("common_key", 0)
        viewModel.scoreMallDetail(goodId)
    }

    override fun initViewModel() {
        viewModel.fcDetailLiveData.observe(this, Observer {
            // Every status, loading and failure included, goes to the base handler. Only a SUCCESS
            // with non-null data replaces bean and redraws the screen.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.let {data->
                    bean = data
                    fillData(data)
                }
            }
        })
        viewModel.accountChangeSubscribe().observe(this, Observer {
            initData()
        })
    }

    /**
     * Tab clicks use the same section offsets as the scroll listener: 1 goes to comments, 2 to the
     * detail and any other position to the top. The smooth scroll then fires the listener, which
     * updates selectedPosition.
     */
    private val tabAdapter = ProductAdapter().apply {
        this.setOnItemClickListener { _, _, position ->
            when (position) {
                1 -> {
                    val topHeight = findViewById<View>(R.id.commentView).top - findViewById<TitleBar>(R.id.titleProduct).height
                    findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(0, topHeight)
                }
                2 -> {
                    val topHeight = findViewById<View>(R.id.detailView).top - findViewById<TitleBar>(R.id.titleProduct).height
                    findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(0, topHeight)
                }
                else -> {
                    findViewById<SlowNestedScrollView>(R.id.scrollProduct).smoothScrollTo(0, 0)
                }
            }
        }
    }
    internal val bannerAdapter = ProductBannerAdapter().apply {
        this.setOnItemClickListener { _, _, position ->
            if (data[position].type == BannerUIEntity.IMAGE) {
                val images = arrayListOf<String>()
                val clickImageUrl = data[position].imageUrl
                var currentIndex = 0
                data.forEach {
                    if (it.type == BannerUIEntity.IMAGE) {
                        images.add(it.imageUrl ?: "")
                        if (it.imageUrl == clickImageUrl) {
                            currentIndex = images.lastIndex
                        }
                    }
                }
                WatcherActivity.open(this@MemberFCDetailActivity, images, currentIndex)
            }
        }
    }
    private val problemAdapter = ProblemAdapter()
    private val sharePicAdapter = SharePictureAdapter()
    private fun fillData(resp: ScoreMallListData) {
        // Builds score plus points label, a plus sign, then price plus currency label, each label
        // at half size; the same line goes into two views.
        RxTextTool.getBuilder("")
            .append(resp.goods_score).append("积分").setProportion(0.5F)
             .append("+").append(resp.goods_price).append("元").setProportion(0.5F)
              .into(findViewById(R.id.tvPrice1))
        RxTextTool.getBuilder("")
            .append(resp.goods_score).append("积分").setProportion(0.5F)
            .append("+").append(resp.goods_price).append("元").setProportion(0.5F)
            .into(findViewById(R.id.tvProductPrice))
        // Problem entries back the list shown by the rbProblem radio button.
        problemAdapter.setNewData(resp.problem.toMutableList())
        findViewById<TextView>(R.id.tvProductSale).text = "销量:" + resp.store_count
        findViewById<TextView>(R.id.tvProductName).text = resp.goods_name
        // The reward text has "FC" replaced by the points label.
        findViewById<TextView>(R.id.tvProductFc).text = resp.give_score_text.replace("FC", "积分")
        findViewById<TextView>(R.id.tvProductLocation).text = resp.location
        // The hot and new tags show only for the exact string "1"; any other value hides them.
        findViewById<TextView>(R.id.tvProductSellTag).visibility = if (resp.is_hot == "1") View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvProductNewTag).visibility = if (resp.is_new == "1") View.VISIBLE else View.GONE
        // An empty service list hides the service row, and a non-empty one gets the truncated
        // title summary. The spec row follows the same rule, showing the first spec's keyName as
        // the default.
        if (resp.service.isEmpty()) {
            findViewById<LinearLayout>(R.id.btnService).visibility = View.GONE
        }
        if (resp.service.isNotEmpty()) {
            findViewById<TextView>(R.id.tvProductService).text = resp.service.getServiceText()
        }
        if (resp.spec_goods_price.isEmpty()) {
            findViewById<LinearLayout>(R.id.btnSpec).visibility = View.GONE
        }
        if (resp.spec_goods_price.isNotEmpty()) {
            findViewById<TextView>(R.id.tvProductSpecName).text = resp.spec_goods_price[0].keyName
        }
        // One IMAGE entry per URL, then the PULL sentinel only when there is at least one image.
        // Three images give four pages, and offscreenPageLimit 4 keeps every page built, sentinel
        // included.
        val list = mutableListOf<BannerUIEntity>()

        resp.images.forEach {
            list.add(BannerUIEntity(BannerUIEntity.IMAGE, imageUrl = it))
        }
        if (list.isNotEmpty()) {
            list.add(BannerUIEntity(BannerUIEntity.PULL))
            findViewById<ViewPager2>(R.id.bannerProduct).offscreenPageLimit = list.size
        }
        bannerAdapter.setNewData(list)
        // The item's HTML content fills the WebView shown under the detail tab.
        WebViewUtils.loadFullScreenHtml(webView, resp.content)
    }

    /**
     * Created by countDown and cancelled and cleared in onDestroy together with task.
     */
    private var timer: Timer? = null

    private var task: TimerTask? = null

    /**
     * time is in seconds. The Timer is reused but each call makes a new task and resets remain.
     * For 93784: day 93784 / 86400 = 1, hour (93784 / 3600) % 24 = 2, minute (93784 / 60) % 60 =
     * 3, second 4, shown as 1, 02, 03, 04.
     */
    private fun countDown(time: Long) {
        if (timer == null) {
            timer = Timer()
        }
        task = object : TimerTask() {
            var hour = 0L
            var minute = 0L
            var second = 0L

            override fun run() {
                // Values are computed on the timer thread, then the views are written inside
                // runOnUiThread.
                if (remain > 0) {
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
                } else {
                    // Once remain reaches zero the task shows zeros and cancels itself; the
                    // decrement below still runs on that last tick.
                    findViewById<TextView>(R.id.text_second).text = "00"
                    findViewById<TextView>(R.id.text_minute).text = "00"
                    findViewById<TextView>(R.id.text_hour).text = "00"
                    findViewById<TextView>(R.id.text_day).text =
                        "00"
                    task?.cancel()
                }
                remain--
            }
        }
        //立即开始，每秒执行一次
        remain = time
        // task was assigned just above, so the non-null assertion holds. The first tick runs at
        // once and then every 1000 ms.
        timer?.schedule(task!!, 0, 1000)
    }

    private val servicePopupWindow by lazy {
        ProductServiceTagPopup(this)
    }
    /**
     * Titles are joined with a full-width space. The length check runs before each append, so one
     * title can overshoot 20. With 8-character titles the builder reaches 18 after two, 27 after
     * the third, and the rest are skipped. return@forEach skips only that element.
     */
    private fun List<Service>.getServiceText(): String {
        builder.setLength(0)
        forEach {
            if (builder.length >= 20) {
                return@forEach
            }
            builder.append(it.title).append("　")
        }
        return builder.toString()
    }
    /**
     * Built with the application context on first use in initUI; onDestroy detaches it from the
     * container.
     */
    private val webView by lazy {
        WebView(applicationContext)
    }
    /**
     * Spec id chosen in the spec popup; -1 until then, and passed to SubmitFCOrderActivity as is.
     */
    var itemId = -1

    private val topPopupWindow by lazy {
        // Menu indices: 1 opens the visit log or login, 3 fills and shows the share popup from
        // bean, and indices other than 1 to 3 return to MainActivity. CLEAR_TOP with SINGLE_TOP
        // reuses an existing MainActivity and clears the activities above it, this one included.
        ProductDetailPopupWindow(this) { index ->
            when (index) {
                1 -> {
                    if (AccountManager.getToken().isNotEmpty()) {
                        startActivity(Intent(this, VisitLogActivity::class.java))
                    } else {
                        LoginActivity.jump2Login(this)
                    }
                }
                2 -> {
                }
                3 -> {
                    sharePopupWindow.let {
                        bean?.let {
                            // An empty share_earn is shown as "0.0". The FC goods data carries no share link.
                            sharePopupWindow.setShareEarn(if (it.share_earn.isEmpty()) "0.0" else it.share_earn)
                            //分享
                            sharePopupWindow.goodsId = it.goods_id.toLong()
                            // These popup fields are set before showing because the share
                            // callbacks below read them back.
                            sharePopupWindow.productImage = it.images
                            sharePopupWindow.productName = it.goods_name
                            sharePopupWindow.productPrice = it.goods_price
                            sharePopupWindow.showPopupWindow()
                        }
                    }
                }
                else -> {
                    //回到首页
                    val intent = Intent(this, MainActivity::class.java)

                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                }
            }
        }
    }
    private val sharePopupWindow: ProductSharePopupWindow by lazy {
        // Share indices: 1 shares the link, 2 opens the poster screen only when there is at least
        // one image and otherwise shows a toast, and any other index shares with isFriend set. A
        // null share text becomes an empty string.
        ProductSharePopupWindow(this) { index ->
            when (index) {
                1 -> {
                    ShareUtils.shareUrl2Friends(
                        this@MemberFCDetailActivity,
                        text = ConfigManager.getProductShareContent() ?: "",
                        title = sharePopupWindow.productName,
                        imageUrl = sharePopupWindow.productImage.firstOrNull() ?: "",
                        url = sharePopupWindow.shareUrl
                    )
                }
                2 -> {
                    if (sharePopupWindow.productImage.isNotEmpty()) {
                        ProductShareActivity.open(
                            activity = this@MemberFCDetailActivity,
                            goodsId = sharePopupWindow.goodsId,
                            images = sharePopupWindow.productImage.toTypedArray(),
                            productName = sharePopupWindow.productName,
                            productPrice = sharePopupWindow.productPrice
                        )
                    } else {
                        toast(getString(R.string.empty_gallery))
                    }
                }
                else -> {
                    ShareUtils.shareUrl2Friends(
                        this@MemberFCDetailActivity,
                        text = ConfigManager.getProductShareContent() ?: "",
                        title = sharePopupWindow.productName,
                        imageUrl = sharePopupWindow.productImage.firstOrNull() ?: "",
                        url = sharePopupWindow.shareUrl,
                        isFriend = true
                    )
                }
            }
        }
    }
    private val productSpecPopupWindow by lazy {
        // Built once, on the first showSelectSpecDialog, from the detail held at that moment; a
        // later reload does not refresh its data. The buy callback records the spec in itemId
        // before the login check, so the choice is kept across a login.
        val popup = ProductSpecFCPopupWindow(this,{specId,qty->
            itemId = specId
            if (AccountManager.getToken().isEmpty()) {
                LoginActivity.jump2Login(this)
            } else {
                specId.toString().logd("------------3>")
                SubmitFCOrderActivity.startActivity(this,bean,specId)
            }
        },{specId,count->
            if (AccountManager.getToken().isEmpty()) {
                LoginActivity.jump2Login(this)
            } else {
                bean?.let {
                    //加入购物车
                    viewModel.addCart(AccountManager.getToken(), it.goods_id, specId, count)
                }
            }
        })
        // When the detail has not loaded yet, the popup is built with no data and stays that way
        // because it is lazy. A non-empty goods_price loads the full spec table. Otherwise the
        // popup gets one default entry built from the first spec price row.
        viewModel.fcDetailLiveData.value?.response?.data?.let {
            popup.setPlaceholder(it.image)
            if (it.goods_price.isNotEmpty()) {
                popup.initData(it.spec,it.spec_goods_price,true)
            } else {
                popup.setEmptyData(SpecPriceEntity(0, "0","默认",
                    it.spec_goods_price[0].marketPrice,
                    it.goods_price ?: "",
                    it.goods_price,
                    it.spec_goods_price[0].storeCount,
                    if (it.images.isNullOrEmpty()) "" else it.images[0],
                    it.share_earn),true)
            }
        }
        popup
    }
    private fun showSelectSpecDialog() {
        // Mode is set to true before every show.
        productSpecPopupWindow.setMode(true)
        productSpecPopupWindow.showPopupWindow()
    }
    val dialog by lazy {
        HintDialog(this)
    }
    override fun onDestroy() {
        // The WebView is detached first, while the container can still be found. Then videos are
        // released, and the timer and task are cancelled and nulled so the timer thread stops.
        WebViewUtils.removeWebView(webView, findViewById(R.id.container))
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        //关闭倒计时
        timer?.cancel()
        timer = null
        task?.apply {
            this.cancel()
            task = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Video paused here resumes only when the banner is selected back to page 0 and the user
        // had not stopped it.
        GSYVideoManager.onPause()
    }
}
