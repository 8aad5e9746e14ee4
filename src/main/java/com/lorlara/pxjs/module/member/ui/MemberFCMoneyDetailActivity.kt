/*
 * Shows the detail page of one goods item priced in balance plus cash. initData reads the goods id
 * from the launching intent and asks MemberCenterViewModel for the detail. The observer in
 * initViewModel stores the returned ScoreMallListData in bean and passes it to fillData, which
 * fills the prices, tags, service and spec rows, banner pages and HTML description. The click
 * handlers wired in initUI read bean or the view model's LiveData only when tapped, so most of
 * them do nothing until a detail has arrived. Buying goes through the lazily built spec popup or
 * straight to SubmitMoneyOrderActivity, and sends the user to login when AccountManager.token is
 * empty.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.raltazo.mvvm.ext.util.logd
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
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_member_fc_detail.*
import java.util.Timer
import java.util.TimerTask

class MemberFCMoneyDetailActivity : ViewModelActivity<MemberCenterViewModel>() {
    companion object {
        /**
         * Opens the page for a result. goodId travels under "common_key" and is read back both in
         * initData and by the comment-list button, while number is shown after the balance label
         * in initUI.
         */
        fun startActivity(context: Activity, goodId: Int, number: String) {
            val intent = Intent(context, MemberFCMoneyDetailActivity::class.java)
                .putExtra("common_key", goodId)
                .putExtra("number", number)
            // The caller gets this page's result under request code 666.
            context.startActivityForResult(intent, 666)
        }
    }

    /**
     * Filled from the intent in initData before the detail request; a missing extra leaves 0, and
     * that 0 is still sent to moneyMallDetail.
     */
    private var goodId = 0
    /**
     * Latest successful detail; null until the first one arrives, which is why the buy, share and
     * service handlers all guard on it.
     */
    var bean: ScoreMallListData? = null
    /**
     * Spec id chosen in the spec popup's buy callback; -1 until then, and that -1 is what the
     * direct buy button passes for goods without specs.
     */
    var itemId: Int = -1
    /**
     * Seconds left in the countdown; set by countDown and lowered by one on every tick, including
     * ticks after it reaches zero.
     */
    var remain: Long = 0
    /**
     * Kept so the running countdown can cancel itself at zero and be cancelled in onDestroy.
     */
    var task: TimerTask? = null
    /**
     * Created by the first countDown call and reused by later ones; onDestroy cancels it and sets
     * it back to null.
     */
    private var timer: Timer? = null

    /**
     * Shared by getServiceText, which clears it first, so each call builds the text from scratch.
     */
    private val builder = StringBuilder()

    override fun getLayoutResId() = R.layout.activity_member_fc_detail

    /**
     * The view model is scoped to this activity through the application factory, so it survives
     * configuration changes but not the activity finishing.
     */
    override fun setViewModel() =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MemberCenterViewModel::class.java)

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleProduct)
    }

    override fun initUI() {

        // The caller's balance string is shown after the label without formatting; a missing extra
        // prints as "null".
        val number = intent.getStringExtra("number")
        tvNumber.text = "当前余额 $number"

        tabProduct.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        tabProduct.adapter = tabAdapter

        // This is the first reference to webView, so the lazy WebView is created here with the
        // application context and attached to container; onDestroy detaches it from the same
        // container.
        WebViewUtils.addWebView2Container(webView, container)
        WebViewUtils.initWebView(webView)
        // Tapping an image inside the HTML opens the viewer with only that image; null or empty
        // URLs are ignored.
        WebViewUtils.addImageClickListener(webView) {
            if (!it.isNullOrEmpty()) {
                WatcherActivity.open(this, arrayListOf(it), 0)
            }
        }
        scrollProduct.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            // Scroll distance over which the title bar fades in: two thirds of the screen width,
            // e.g. 720 on a screen 1080 pixels wide.
            private val maxChangeHeight = ScreenUtil.getScreenWidth(this@MemberFCMoneyDetailActivity) * 2 / 3
            // The back-to-top button appears past one and a half screen heights, e.g. 2880 on a
            // screen 1920 pixels tall.
            private val canBackTopHeight = ScreenUtil.getScreenHeight(this@MemberFCMoneyDetailActivity) * 1.5

            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (scrollY <= 10) {
                    tabProduct.visibility = View.GONE
                } else {
                    tabProduct.visibility = View.GONE
                }

                // Alpha grows linearly with the offset: with maxChangeHeight 720 and scrollY 360
                // the background is white at alpha 127 (0.5 × 255, truncated).
                if (scrollY <= maxChangeHeight) {
                    titleProduct
                        .setLeftIcon(R.drawable.ic_back)
                        .setBackgroundColor(Color.argb(scrollY.toFloat().div(maxChangeHeight).times(255).toInt(), 255, 255, 255))
                    ivMore.isSelected = false
                } else {
                    // Past the fade range the bar is solid white, so the dark back icon and the
                    // selected state of ivMore are used.
                    titleProduct.setLeftIcon(R.drawable.ic_arrow_left_black).setBackgroundColor(Color.WHITE)
                    ivMore.isSelected = true
                }
                // Highlights the tab for the section whose top, less the title bar height, has
                // been passed: 0 above the comments, 1 between comments and detail, 2 from the
                // detail on.
                if (scrollY < commentView.top - titleProduct.height) {
                    tabAdapter.selectedPosition = 0
                } else if (scrollY < detailView.top - titleProduct.height) {
                    tabAdapter.selectedPosition = 1
                } else {
                    tabAdapter.selectedPosition = 2
                }
                ivProductTop.visibility =
                    if (scrollY < canBackTopHeight) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
        })

        bannerProduct.adapter = bannerAdapter
        // Turns off the overscroll effect on the ViewPager2's inner RecyclerView, which is its
        // first child.
        bannerProduct.getChildAt(0)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        bannerProduct.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                //滑到末尾的拉取页时跳转到详情，并退回上一页
                if (position == bannerAdapter.data.lastIndex && bannerAdapter.data.last().type == BannerUIEntity.PULL) {
                    scrollProduct.scrollTo(0, detailView.top - titleProduct.height)
                    bannerProduct.postDelayed({
                        bannerProduct.setCurrentItem(bannerAdapter.data.lastIndex - 1)
                    }, 300)
                }

                //重置视频播放
                if (bannerAdapter.data[0].type == BannerUIEntity.VIDEO && position == 0) {
                    if (!bannerAdapter.data[0].userStop) {
                        GSYVideoManager.onResume()
                    }
                } else if (bannerAdapter.data[0].type == BannerUIEntity.VIDEO && position > 0) {
                    if (GSYVideoManager.instance().isPlaying) {
                        bannerAdapter.data[0].userStop = false
                        GSYVideoManager.onPause()
                    }
                }
            }
        })

        tvProductSpecName.setOnClickListener {
            // With activeType 1 the spec popup opens only while last_time is above zero; any other
            // value, null included, opens it unconditionally.
            val activeType = viewModel.productLiveData.value?.response?.data?.activeType
            when (activeType) {
                1 -> if ((viewModel.productLiveData.value?.response?.data?.last_time ?: 0L) > 0) {
                    showSelectSpecDialog()
                }
                else -> {
                    showSelectSpecDialog()
                }
            }
        }

        //立即购买
        btnNotMemberBuyNow.setOnClickListener {
            // Goods that have specs go through the spec popup; goods without go straight to the
            // order page with itemId, which stays -1 unless a spec was chosen earlier.
            if (TextUtils.isEmpty(AccountManager.token)) {
                LoginActivity.jump2Login(this)
            } else {
                bean?.also {
                    if (it.spec.isNotEmpty()) {
                        showSelectSpecDialog()
                    } else {
                        SubmitMoneyOrderActivity.startActivity(this, it, itemId)
                    }
                }
            }
        }

        ivProductTop.setOnClickListener {
            scrollProduct.smoothScrollTo(0, 0)
        }

        rvSharePicture.hasFixedSize()
        // Share thumbnails are laid out five per row.
        rvSharePicture.layoutManager = GridLayoutManager(this, 5)
        rvSharePicture.adapter = sharePicAdapter

        tvShareDetail.setOnClickListener {
            val data = bean
            if (data != null) {
                ShareFriendActivity.open(
                    this,
                    data.goods_name,
                    data.images.toTypedArray()
                )
            }
        }

        tvProductService.setOnClickListener {
            // Each service becomes a tag holding its title and description; the popup opens
            // whenever bean is loaded, even if the list is empty.
            bean?.service?.map { ServiceTagEntity(it.title, it.desc) }?.toMutableList()?.also {
                servicePopupWindow.setData(it)
                servicePopupWindow.showPopupWindow()
            }
        }

        tvCommentMore.setOnClickListener {
            // The comment list uses the same "common_key" id the page was opened with, widened to
            // Long; a missing extra gives 0.
            ProductCommentListActivity.open(this, intent.getIntExtra("common_key", 0).toLong())
        }

        shopView.setOnClickListener {
            viewModel.productLiveData.value?.response?.data?.shop?.also {
                // Only a shop with a positive id opens.
                if (it.id > 0) {
                    ShopActivity.open(this, it.shopName, it.id)
                }
            }
        }

        ivMore.setOnClickListener {
            topPopupWindow.showPopupWindow(it)
        }

        btnQualification.setOnClickListener {
            viewModel.productLiveData.value?.response?.data?.shop?.licenceImg?.also {
                ProductLicenceActivity.open(this, it)
            }
        }

        // Each choice shows either the HTML description or the question list and hides the other.
        rgProduct.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbDetail -> {
                    webView.visibility = View.VISIBLE
                    rvProblem.visibility = View.GONE
                }
                R.id.rbProblem -> {
                    webView.visibility = View.GONE
                    rvProblem.visibility = View.VISIBLE
                }
            }
        }

        rvProblem.layoutManager = LinearLayoutManager(this)
        rvProblem.adapter = problemAdapter
    }

    /**
     * Built on first use, so its placeholder and prices come from fcDetailLiveData at that moment;
     * if the detail has not arrived yet, it is built with no data, and this block does not run
     * again for later responses.
     */
    private val productSpecPopupWindow: ProductSpecFCPopupWindow by lazy {
        // The first callback orders the chosen spec id and stores it in itemId; the second adds
        // the spec id and quantity to the cart under bean's goods id. Both redirect to login when
        // there is no token.
        ProductSpecFCPopupWindow(this, { id, _ ->
            itemId = id
            if (AccountManager.token.isEmpty()) {
                LoginActivity.jump2Login(this)
            } else {
                logd("$id", "------------3>")
                SubmitMoneyOrderActivity.startActivity(this, bean, id)
            }
        }, { id, num ->
            if (AccountManager.token.isEmpty()) {
                LoginActivity.jump2Login(this)
            } else {
                bean?.also {
                    viewModel.addCart(AccountManager.token, it.goods_id, id, num)
                }
            }
        }).apply {
            viewModel.fcDetailLiveData.value?.response?.data?.also {
                setPlaceholder(it.image)
                // A non-empty goods_price uses the full spec list. Otherwise a single default spec
                // is built from the first spec_goods_price entry, so that list must have at least
                // one entry here.
                if (it.goods_price.isNotEmpty()) {
                    initData(it.spec, it.spec_goods_price, true)
                } else {
                    //没有价格时使用默认规格
                    setEmptyData(
                        SpecPriceEntity(
                            0,
                            "0",
                            "默认",
                            it.spec_goods_price[0].marketPrice,
                            it.goods_price ?: "",
                            it.goods_price,
                            it.spec_goods_price[0].storeCount,
                            if (it.images.isNullOrEmpty()) "" else it.images[0],
                            it.share_earn
                        ), true
                    )
                }
            }
        }
    }


    private val sharePicAdapter = SharePictureAdapter()
    private val servicePopupWindow: ProductServiceTagPopup by lazy {
        ProductServiceTagPopup(
            this
        )
    }
    /**
     * Taps scroll to the same offsets the scroll listener uses for highlighting, so a tap and its
     * highlight agree: 1 goes to comments, 2 to the detail, and any other position to the top.
     */
    private val tabAdapter: ProductAdapter = ProductAdapter().apply {
        setOnItemClickListener { adapter, view, position ->
            when (position) {
                1 -> scrollProduct.smoothScrollTo(0, commentView.top - titleProduct.height)
                2 -> scrollProduct.smoothScrollTo(0, detailView.top - titleProduct.height)
                else -> scrollProduct.smoothScrollTo(0, 0)
            }
        }
    }
    internal val bannerAdapter: ProductBannerAdapter = ProductBannerAdapter().apply {
        // Opens the viewer with the URLs of all IMAGE pages in order, starting at the tapped one.
        // c ends on the last match, so for pages [A, B, A, PULL] a tap on the first A gives list
        // [A, B, A] and c 2; the PULL page ignores taps.
        setOnItemClickListener { adapter, view, position ->
            if (data[position].type == BannerUIEntity.IMAGE) {
                val list = arrayListOf<String>()
                var c = 0
                val url = data[position].imageUrl
                data.forEach {
                    if (it.type == BannerUIEntity.IMAGE) {
                        list.add(it.imageUrl ?: "")
                        if (it.imageUrl == url) {
                            c = list.lastIndex
                        }
                    }
                }
                WatcherActivity.open(
                    this@MemberFCMoneyDetailActivity,
                    list,
                    c
                )
            }
        }
    }
    internal val sharePopupWindow: ProductSharePopupWindow by lazy {
        // The popup's goodsId, productImage, productName and productPrice are filled by option 3
        // of the top menu before it is shown. The else branch differs from option 1 only by the
        // trailing true argument.
        ProductSharePopupWindow(this) {
            when (it) {
                // Options 1 and else pass an empty image URL when there are no images. Only
                // option 2 checks for an empty list.
                1 -> ShareUtils.shareUrl2Friends(
                    this,
                    ConfigManager.getProductShareContent() ?: "",
                    sharePopupWindow.productName,
                    sharePopupWindow.productImage.firstOrNull() ?: "",
                    sharePopupWindow.shareUrl
                )
                2 -> if (sharePopupWindow.productImage.isNotEmpty()) {
                    ProductShareActivity.open(
                        this,
                        sharePopupWindow.goodsId,
                        sharePopupWindow.productImage.toTypedArray(),
                        sharePopupWindow.productName,
                        sharePopupWindow.productPrice
                    )
                } else {
                    toast(getString(R.string.empty_gallery))
                }
                else -> ShareUtils.shareUrl2Friends(
                    this, ConfigManager.getProductShareContent() ?: "",
                    sharePopupWindow.productName, sharePopupWindow.productImage.firstOrNull() ?: "", sharePopupWindow.shareUrl, true
                )
            }
        }
    }
    private val topPopupWindow: ProductDetailPopupWindow by lazy {
        // 1 opens the visit log when logged in, 2 does nothing, 3 fills and shows the share popup
        // once bean is loaded, and any other option returns to MainActivity. CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity and closes the activities above it instead of
        // stacking a new one.
        ProductDetailPopupWindow(this) {
            when (it) {
                1 -> if (AccountManager.token.isNotEmpty()) {
                    startActivity(Intent(this, VisitLogActivity::class.java))
                } else {
                    LoginActivity.jump2Login(this)
                }
                2 -> {
                }
                3 -> {
                    bean?.also { data ->
                        sharePopupWindow.setShareEarn(if (data.share_earn.isEmpty()) "0.0" else data.share_earn)
                        sharePopupWindow.goodsId = data.goods_id.toLong()
                        sharePopupWindow.productImage = data.images
                        sharePopupWindow.productName = data.goods_name
                        sharePopupWindow.productPrice = data.goods_price
                        sharePopupWindow.showPopupWindow()
                    }
                }
                else -> startActivity(Intent(this, MainActivity::class.java).apply {
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                })
            }
        }
    }
    private val problemAdapter = ProblemAdapter()
    private val webView: WebView by lazy {
        WebView(applicationContext)
    }
    val dialog: HintDialog by lazy {
        HintDialog(this)
    }

    /**
     * Also runs whenever accountChangeSubscribe emits, which re-reads the id and repeats the
     * request so the page is reloaded for the new account.
     */
    override fun initData() {

        goodId = intent.getIntExtra("common_key", 0)
        viewModel.moneyMallDetail(goodId)
    }

    override fun initViewModel() {
        // Every emission's status goes to handlerResponseStatus, but bean and the views change
        // only on SUCCESS with non-null data, so a failed reload keeps the previous content.
        viewModel.fcDetailLiveData.observe(this, Observer { res ->
            handlerResponseStatus(res.status, res.statusTip)
            if (res.status == HttpResponseStatus.Status.SUCCESS) {
                res.response?.also {
                    it.data?.also {
                        bean = it
                        fillData(it)
                    }
                }
            }
        })

        viewModel.accountChangeSubscribe().observe(this, Observer {
            initData()
        })
    }

    override fun onPause() {
        super.onPause()
        // Pauses the banner video whenever the page leaves the foreground.
        GSYVideoManager.onPause()
    }

    /**
     * Rebuilds the data-driven views from one response; it can run again after an account change,
     * and each run replaces the banner, the question list and the HTML.
     */
    private fun fillData(resp: ScoreMallListData) {

        // Both price views get the same text: score plus the balance label, a plus sign, then cash
        // plus the yuan label, with each label shrunk to half size.
        RxTextTool.getBuilder("")
            .append(resp.goods_score).append("余额")
            .setProportion(0.5f)
            .append("+").append(resp.goods_price).append("元")
            .setProportion(0.5f)
            .into(findViewById(R.id.tvPrice1))

        RxTextTool.getBuilder("")
            .append(resp.goods_score).append("余额")
            .setProportion(0.5f)
            .append("+").append(resp.goods_price).append("元")
            .setProportion(0.5f)
            .into(tvProductPrice)

        problemAdapter.setNewData(resp.problem.toMutableList())
        tvProductSale.text = "销量:" + resp.store_count
        tvProductName.text = resp.goods_name

        // Before display, "FC" in the server's text is replaced with the balance label.
        tvProductFc.text = resp.give_score_text.replace("FC", "余额")
        tvProductLocation.text = resp.location
        // A tag shows only for the exact string "1"; TextUtils.equals treats null as not equal.
        tvProductSellTag.visibility = if (TextUtils.equals(resp.is_hot, "1")) View.VISIBLE else View.GONE
        tvProductNewTag.visibility = if (TextUtils.equals(resp.is_new, "1")) View.VISIBLE else View.GONE

        // An empty service list hides the whole row; otherwise the row shows the titles as cut
        // short by getServiceText.
        if (resp.service.isEmpty()) {
            btnService.visibility = View.GONE
        } else {
            tvProductService.text = getServiceText(resp.service)
        }

        // The spec row shows the first spec's name as the default, and is hidden when there are no
        // specs.
        if (resp.spec_goods_price.isEmpty()) {
            btnSpec.visibility = View.GONE
        } else {
            tvProductSpecName.text = resp.spec_goods_price[0].keyName
        }

        val bannerList = arrayListOf<BannerUIEntity>()
        resp.images?.forEach {
            bannerList.add(BannerUIEntity(BannerUIEntity.IMAGE, imageUrl = it))
        }
        // PULL is added only when there is at least one image, so the page callback always has a
        // real image before it to return to. The offscreen limit equals the page count, e.g. 4 for
        // three images, so every page stays laid out.
        if (bannerList.isNotEmpty()) {
            bannerList.add(BannerUIEntity(BannerUIEntity.PULL))
            bannerProduct.offscreenPageLimit = bannerList.size
        }
        bannerAdapter.setNewData(bannerList)

        // The HTML description is loaded into the shared WebView on every run.
        WebViewUtils.loadFullScreenHtml(webView, resp.content)
    }

    /**
     * Starts a countdown from time seconds on the shared Timer, with the first tick at once and
     * then one every second. Each tick splits remain into days, hours mod 24, minutes and seconds,
     * padding the last three to two digits: remain 90061 shows 1 day and 01:01:01.
     */
    private fun countDown(time: Long) {
        if (timer == null) {
            timer = Timer()
        }
        val timerTask = object : TimerTask() {
            var second: Long = 0
            var minute: Long = 0
            var hour: Long = 0

            override fun run() {
                if (remain > 0) {
                    second = remain % 60
                    minute = remain / 60 % 60
                    hour = (remain / 3600) % 24
                    runOnUiThread {
                        text_second.text = if (second >= 10) second.toString() else "0$second"
                        text_minute.text = if (minute >= 10) minute.toString() else "0$minute"
                        text_hour.text = if (hour >= 10) hour.toString() else "0$hour"
                        text_day.text = ((remain / 3600) / 24).toString()
                    }
                } else {
                    // At zero or below all four fields read "00" and the task cancels itself;
                    // remain is still lowered once more after that.
                    text_second.text = "00"
                    text_minute.text = "00"
                    text_hour.text = "00"
                    text_day.text = "00"
                    if (task != null) {
                        task?.cancel()
                    }
                }
                remain--
            }
        }
        // task must refer to this new task so that the zero branch and onDestroy cancel the
        // current one.
        task = timerTask
        remain = time
        timer?.schedule(timerTask, 0, 1000)
    }


    /**
     * Joins service titles with full-width spaces until the text reaches 20 characters. The check
     * runs before each append, so the result can pass 20: with 8-character titles it is 9, then
     * 18, then 27 after the third, and the fourth is skipped.
     */
    private fun getServiceText(service: List<Service>): String {
        builder.setLength(0)
        service.forEach {
            if (builder.length >= 20) {
                return@forEach
            } else {
                builder.append(it.title).append("　")
            }
        }
        return builder.toString()
    }

    private fun showSelectSpecDialog() {
        // Mode true is set before every showing; the first call also builds the popup from the
        // current detail data.
        productSpecPopupWindow.setMode(true)
        productSpecPopupWindow.showPopupWindow()
    }

    override fun onDestroy() {
        // The WebView is detached from container before super.onDestroy, and GSYVideoManager's
        // players are released after it.
        WebViewUtils.removeWebView(webView, container)
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        // The Timer is cancelled so its thread ends, and the task below is cancelled too.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        if (task != null) {
            task!!.cancel()
            task = null
        }
    }
}
