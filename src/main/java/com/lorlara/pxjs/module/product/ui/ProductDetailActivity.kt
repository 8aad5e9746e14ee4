/*
 * Shows one product's detail page. It loads the product through ProductViewModel, either from a
 * URI query or from an int extra, and fillData draws the response into the price, tag, banner,
 * comment, shop, share, problem and group-buy sections once productLiveData reports success. A
 * scroll listener drives the title bar fade, the tab selection and the back-to-top button, and the
 * tab adapter scrolls to the same section offsets. Click handlers that read productLiveData look
 * at its current value when tapped, so they do nothing before a product has loaded. For group-buy
 * products (activeType 1) a Timer ticks once a second on the UI thread, counting remain down and
 * disabling buying at zero; onDestroy cancels it and releases videos and the WebView.
 */
package com.lorlara.pxjs.module.product.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.webkit.WebView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorlara.lib.base.CartChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SharedFlowBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.customservice.CustomServiceActivity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.product.adapter.BannerUIEntity
import com.lorlara.pxjs.module.product.adapter.ProblemAdapter
import com.lorlara.pxjs.module.product.adapter.ProductAdapter
import com.lorlara.pxjs.module.product.adapter.ProductBannerAdapter
import com.lorlara.pxjs.module.product.adapter.ProductCommentAdapter
import com.lorlara.pxjs.module.product.adapter.ProductShopGoodsAdapter
import com.lorlara.pxjs.module.product.adapter.SharePictureAdapter
import com.lorlara.pxjs.module.product.entity.ProductResponse
import com.lorlara.pxjs.module.product.entity.ServiceTagEntity
import com.lorlara.pxjs.module.product.entity.ShopGoodsEntity
import com.lorlara.pxjs.module.product.popup.ProductDetailPopupWindow
import com.lorlara.pxjs.module.product.popup.ProductServiceTagPopup
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.popup.ProductSpecPopupWindow
import com.lorlara.pxjs.module.product.vm.ProductViewModel
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.WebViewUtils
import com.lorlara.pxjs.widget.HintDialog
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_product_detail.*

import java.util.Timer
import java.util.TimerTask

/**
 * 商品详情
 */
class ProductDetailActivity : ViewModelActivity<ProductViewModel>() {

    /**
     * Holds the extra key and the entry point that other pages use to open a product by ID.
     */
    companion object {

        /**
         * Key of the int extra read back in initData, where a missing extra becomes -1.
         */
        private const val PRODUCT_ID = "productId"

        /**
         * With singleTop, CLEAR_TOP plus SINGLE_TOP reuse an instance already on top of the stack
         * and close the pages above it rather than stacking another detail page. A context that is
         * not an Activity gets NEW_TASK, because starting an activity from such a context needs a
         * task.
         */
        fun normalProduct(context: Context, productId: Int, singleTop: Boolean = false) {
            val intent = Intent(context, ProductDetailActivity::class.java).putExtra(PRODUCT_ID, productId)
            if (singleTop) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    //拼团下架定时器
    private var timer: Timer? = null
    //    剩余
    var remain: Long = 0
    /**
     * Current countdown task, kept so that a later countDown call or onDestroy can cancel it;
     * remain holds the milliseconds left and is shared by countDown and the task's ticks.
     */
    var task: TimerTask? = null

    /**
     * Reused by getServiceText, which clears it on each call, so each result must be turned into a
     * String before the next call.
     */
    private val builder = StringBuilder()

    /**
     * Lazy, so the popup is built through createProductSpecPopupWindow only when it is first
     * needed.
     */
    private val productSpecPopupWindow: ProductSpecPopupWindow by lazy {
        this.createProductSpecPopupWindow()
    }

    /**
     * Five-column grid of share images; it gets its list in fillData only when shareImages is not
     * empty.
     */
    private val sharePicAdapter = SharePictureAdapter()

    /**
     * Lazy popup filled with the product's service tags each time tvProductService is tapped.
     */
    private val servicePopupWindow: ProductServiceTagPopup by lazy {
        ProductServiceTagPopup(this)
    }

    /**
     * Lazy share popup; btnMemberShare copies the loaded product's fields into it before each
     * show.
     */
    val sharePopupWindow: ProductSharePopupWindow by lazy {
        this.createSharePopupWindow()
    }

    /**
     * Lazy popup anchored at ivMore when it is tapped.
     */
    private val topPopupWindow: ProductDetailPopupWindow by lazy {
        this.createTopPopupWindow()
    }

    private val problemAdapter = ProblemAdapter()

    /**
     * Built with applicationContext rather than this activity. initUI adds it to container and
     * onDestroy removes it again.
     */
    private val webView: WebView by lazy {
        WebView(applicationContext)
    }

    override fun getLayoutResId(): Int = R.layout.activity_product_detail

    val dialog: HintDialog by lazy {
        HintDialog(this)
    }

    /**
     * AndroidViewModelFactory builds ProductViewModel with the application; the provider keeps it
     * for this activity across configuration changes.
     */
    override fun setViewModel(): ProductViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application)).get(ProductViewModel::class.java)
    }

    /**
     * The base class gets titleProduct as the status bar title view, and the scroll listener also
     * recolours this same view.
     */
    override fun statusTitleBar(): View {
        return titleProduct
    }

    /**
     * Wires views and listeners only. No product is requested here; initData does that.
     */
    override fun initUI() {

        // The observer is bound to this activity's lifecycle, so strings posted on the bus reach
        // the unfulfilled-order observer only while the page is alive.
        SharedFlowBus.on(String::class.java).observe(this, UnfulfilledOrderObserver(this))

        // The tab strip scrolls horizontally, and its adapter is tabAdapter, declared near the end
        // of the class.
        this.tabProduct.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        this.tabProduct.adapter = this.tabAdapter

        // The WebView is placed into container first and then set up; tapping an image in the
        // loaded HTML opens WatcherActivity with that single URL at index 0, and a null or empty
        // URL is ignored.
        WebViewUtils.addWebView2Container(this@ProductDetailActivity.webView,this.container)

        WebViewUtils.initWebView(this@ProductDetailActivity.webView)
        WebViewUtils.addImageClickListener(this@ProductDetailActivity.webView) {
            if (!it.isNullOrEmpty()) {
                WatcherActivity.open(this, arrayListOf(it), 0)
            }
        }

        this.scrollProduct.setOnScrollChangeListener(object : androidx.core.widget.NestedScrollView.OnScrollChangeListener {

            // Two thirds of the screen width is the scroll distance over which the title fades in,
            // for example 720 px on a 1080 px wide screen. The back-to-top button needs 1.5 screen
            // heights, for example 2880.0 px on a 1920 px tall screen.
            private val maxChangeHeight = ScreenUtil.getScreenWidth(this@ProductDetailActivity) * 2 / 3
            private val canBackTopHeight = ScreenUtil.getScreenHeight(this@ProductDetailActivity) * 1.5

            override fun onScrollChange(v: androidx.core.widget.NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Within the first 10 px of scrolling the tab strip is hidden but keeps its space.
                if (scrollY <= 10) {
                    this@ProductDetailActivity.tabProduct.visibility = View.INVISIBLE
                }else {
                    this@ProductDetailActivity.tabProduct.visibility = View.VISIBLE
                }
                if (scrollY <= maxChangeHeight) {
                    this@ProductDetailActivity.titleProduct.apply {
                        setLeftIcon(R.drawable.ic_back)
                        // Alpha grows linearly with scroll: at scrollY 360 with maxChangeHeight
                        // 720 it is 0.5 × 255 = 127.5, truncated to 127. Past the limit the title
                        // turns solid white with the dark back arrow, and ivMore's selected state
                        // switches with it.
                        val alpha = (scrollY.toFloat() / maxChangeHeight * 255).toInt()
                        setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                    }
                    this@ProductDetailActivity.ivMore.isSelected = false
                } else {
                    this@ProductDetailActivity.titleProduct.apply {
                        setLeftIcon(R.drawable.ic_arrow_left_black)
                        setBackgroundColor(Color.WHITE)
                    }
                    this@ProductDetailActivity.ivMore.isSelected = true
                }

                // A section counts as reached when its top meets the bottom of the title bar,
                // hence the title height is taken off each top. For example, with commentView.top
                // 1500 and a title 150 tall, scrollY below 1350 selects tab 0. tabAdapter scrolls
                // to the same offsets, so a tapped tab ends up selected.
                if (scrollY < this@ProductDetailActivity.commentView.top - this@ProductDetailActivity.titleProduct.height) {
                    this@ProductDetailActivity.tabAdapter.selectedPosition = (0)
                } else if (scrollY < this@ProductDetailActivity.detailView.top - this@ProductDetailActivity.titleProduct.height) {
                    this@ProductDetailActivity.tabAdapter.selectedPosition = (1)
                } else {
                    this@ProductDetailActivity.tabAdapter.selectedPosition = (2)
                }

                // The back-to-top button is hidden (GONE) until the page has scrolled 1.5 screen
                // heights.
                this@ProductDetailActivity.ivProductTop.visibility = if (scrollY >= canBackTopHeight) View.VISIBLE else View.GONE
            }
        })

        this.bannerProduct.adapter = this.bannerAdapter
        // getChildAt(0) is the RecyclerView inside ViewPager2; it can be null before it is
        // attached, hence the safe call when turning off its overscroll effect.
        val childAt = this.bannerProduct.getChildAt(0)
        childAt?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        this.bannerProduct.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val banner = this@ProductDetailActivity.bannerAdapter
                    .getItem(position)
                // The trailing PULL page added in fillData releases every GSY video, so none keeps
                // playing while that page shows.
                if (banner.type == BannerUIEntity.PULL) {
                    GSYVideoManager.releaseAllVideos()
                    this@ProductDetailActivity.bannerProduct.isUserInputEnabled = false
                }

                // Every VIDEO entry is first marked not playing, and then the selected one is
                // marked playing. Because the selected page is itself a VIDEO entry, the loop sets
                // swiping back on before the list is redrawn.
                if (banner.type == BannerUIEntity.VIDEO) {
                    this@ProductDetailActivity.bannerProduct.isUserInputEnabled = false
                    this@ProductDetailActivity.bannerAdapter.data.forEach {
                        if (it.type == BannerUIEntity.VIDEO) {
                            this@ProductDetailActivity.bannerProduct.isUserInputEnabled = true
                            it.isPlaying = false
                            this@ProductDetailActivity.bannerAdapter.notifyDataSetChanged()
                        }
                    }
                    banner.isPlaying = true
                    this@ProductDetailActivity.bannerAdapter.notifyDataSetChanged()
                } else {
                    this@ProductDetailActivity.bannerProduct.isUserInputEnabled = true
                }
            }
        })

        // For a group-buy product whose last_time is 0 or less (set in initViewModel), the spec
        // selector stays closed; otherwise it opens like the buy buttons do.
        this.tvProductSpecName.setOnClickListener {
            if (this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.activeType == 1) {
                if ((this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.last_time ?: 0L) <= 0) {
                    return@setOnClickListener
                }
            }
            showSelectSpecDialog()
        }

        // An empty token counts as logged out and sends the user to login. A logged-in user gets
        // the spec popup, as btnNotMemberBuyNow below does too.
        this.btnNotMemberCart.setOnClickListener {
            if (TextUtils.isEmpty(AccountManager.getToken())) {
                LoginActivity.jump2Login(this)
            } else {
                showSelectSpecDialog()
            }
        }

        this.btnNotMemberBuyNow.setOnClickListener {
            if (TextUtils.isEmpty(AccountManager.getToken())) {
                LoginActivity.jump2Login(this)
            } else {
                showSelectSpecDialog()
            }
        }

        // Delegates through performClick, so the member cart button gets the same login check and
        // popup as the non-member buy button.
        this.btnMemberCart.setOnClickListener {
            this.btnNotMemberBuyNow.performClick()
        }

        // Runs only once a product has loaded. An empty share_earn is shown as "0.0", and the
        // popup's fields are set before showPopupWindow so it shows this product.
        this.btnMemberShare.setOnClickListener {
            val shareWindow = sharePopupWindow
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                shareWindow.setShareEarn(if (this@apply.share_earn.isEmpty()) "0.0" else this@apply.share_earn)
                shareWindow.goodsId = (this.id.toLong())
                shareWindow.productImage = (this.images)
                shareWindow.productName = (this.goodsName)
                shareWindow.productPrice = (this.price)
                shareWindow.shareUrl = (this.shareUrl)
                shareWindow.showPopupWindow()
            }
        }

        this.ivProductTop.setOnClickListener {
            this@ProductDetailActivity.scrollProduct.smoothScrollTo(0, 0)
        }

        // The share-picture grid has five columns.
        this.rvSharePicture.apply {
            hasFixedSize()
            layoutManager = GridLayoutManager(this@ProductDetailActivity, 5)
            adapter = this@ProductDetailActivity.sharePicAdapter
        }
        this.tvShareDetail.setOnClickListener {
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                ShareFriendActivity.open(
                    this@ProductDetailActivity,
                    this.shareContent,
                    this.shareImages.toTypedArray()
                )
            }
        }

        // The rank page opens for the loaded product's category ID.
        this.btnProductRank.setOnClickListener {
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                ProductRankActivity.open(this@ProductDetailActivity, this.catId)
            }
        }

        // The popup opens only when the product has a service list; the list may be empty.
        this.tvProductService.setOnClickListener {
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                this.service?.let { service ->
                    this@ProductDetailActivity.servicePopupWindow.apply {
                        setData(service)
                        showPopupWindow()
                    }
                }
            }
        }

        // apply returns the non-null shop, so the toast shows only when the product has no shop or
        // none has loaded yet.
        this.ivProductHome.setOnClickListener {
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.shop
                ?.apply {
                    ShopActivity.open(this@ProductDetailActivity, this.shopName, this.id)
                }
                ?: toast(getString(R.string.shop_is_owner))
        }

        this.ivCustomerService.setOnClickListener {
            startActivity(Intent(this@ProductDetailActivity, CustomServiceActivity::class.java))
        }

        // Logged-out users go to login. The collect result comes back through
        // collectProductLiveData, whose observer flips isCollect and redraws this view.
        this.ivCollectionProduct.setOnClickListener {
            if (AccountManager.getToken().isEmpty()) {
                LoginActivity.jump2Login(this@ProductDetailActivity)
                return@setOnClickListener
            }
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                this@ProductDetailActivity.viewModel.collectGoods(AccountManager.getToken(), this.id.toLong())
            }
        }

        this.tvCommentMore.setOnClickListener {
            // Uses the ID of the loaded product, so pages opened through a URI work too.
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                ProductCommentListActivity.open(this@ProductDetailActivity, this.id.toLong())
            }
        }

        // A missing shop counts as ID 0, so only a positive shop ID opens ShopActivity.
        this.shopView.setOnClickListener {
            this@ProductDetailActivity.viewModel.productLiveData.value?.response?.data?.apply {
                if (this@apply.shop?.id ?: 0 > 0) {
                    ShopActivity.open(this@ProductDetailActivity, this@apply.shop?.shopName ?: "", this@apply.shop?.id ?: 0)
                }
            }
        }

        // The top popup is anchored at the tapped ivMore view.
        this.ivMore.setOnClickListener {
            it.apply {
                this@ProductDetailActivity.topPopupWindow.showPopupWindow(it)
            }
        }

        // Opens only when licenceImg is not null; fillData also hides the button when it is null
        // or empty.
        this.btnQualification.setOnClickListener {
            this.viewModel.productLiveData.value?.response?.data?.shop?.licenceImg?.run {
                ProductLicenceActivity.open(this@ProductDetailActivity, this)
            }
        }

        // The two radio buttons switch between the HTML detail and the problem list; only one of
        // them is shown at a time.
        this.rgProduct.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.rbDetail -> {
                    this.webView.visibility = View.VISIBLE
                    this.rvProblem.visibility = View.GONE
                }
                R.id.rbProblem -> {
                    this.webView.visibility = View.GONE
                    this.rvProblem.visibility = View.VISIBLE
                }
            }
        }

        this.rvProblem.adapter = this@ProductDetailActivity.problemAdapter
        this.rvProblem.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Also called by the account-change observer in initViewModel, so logging in or out reloads
     * the product from the same intent.
     */
    override fun initData() {
        // Opened from a URI: goods_id and share_id are read from the query. A missing parameter
        // becomes 0, as does a non-numeric or out-of-range one.
        if (intent.data != null) {
            intent.data?.also {
                val share = it.getQueryParameter("share_id")
                val goodsId = it.getQueryParameter("goods_id")
                this.viewModel.getProduct(goodsId?.toIntOrNull() ?: 0, share?.toIntOrNull() ?: 0)
            }
        }else {
            // Without the extra, getProduct receives -1.
            val productId = intent.getIntExtra(PRODUCT_ID, -1)
            this@ProductDetailActivity.viewModel.getProduct(productId)
        }
    }

    override fun initViewModel() {

        this.viewModel.productLiveData.observe(this) {
            // The base handler sees every status, loading and failure included, before this
            // observer goes on for success only.
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status != HttpResponseStatus.Status.SUCCESS) {
                return@observe
            }

            it.response?.also { response ->
                if(response.data.activeType == 1){
                    // last_time is the span endTime − startTime, clamped at 0, and is written into
                    // the response itself so the spec click handler reads it later. For example, a
                    // start of 1,000 and an end of 3,601,000 give 3,600,000; countDown's first
                    // tick subtracts 1,000 and shows 00:59:59.
                    response.data.last_time = if((response.data.endTime - response.data.startTime) >= 0) response.data.endTime - response.data.startTime else 0
                }
                fillData(response)
            }
        }

        // Each result closes the spec popup if it is open, whether adding succeeded or not.
        this.viewModel.addCartLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.add_cart_success))
            }
            // Posted after every result, success or failure, so cart listeners refresh either way.
            RxBus.post(CartChangeEvent())

            if (this.productSpecPopupWindow.isShowing) {
                this.productSpecPopupWindow.dismiss()
            }
        }

        this.viewModel.collectProductLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                this.viewModel.productLiveData.value?.response?.data?.apply {
                    // Success only acknowledges the request, so the local flag is flipped and the
                    // icon, label and toast all follow the new value.
                    this.isCollect = !this.isCollect
                    var drawable = this@ProductDetailActivity.getDrawable(if (this.isCollect) R.drawable.ic_product_collection_selected else R.drawable.ic_product_collection)
                    drawable?.apply {
                        // setCompoundDrawables draws nothing for a drawable without bounds, so its
                        // intrinsic size is set first.
                        setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
                    }
                    this@ProductDetailActivity.ivCollectionProduct.setCompoundDrawables(null, drawable, null, null)
                    this@ProductDetailActivity.ivCollectionProduct.text = getString(if (this.isCollect) R.string.collection_success else R.string.collection_product)
                    toast(getString(if (!this.isCollect) R.string.collection_not_success else R.string.collection_success))
                }
            }
        }

        // A change of account reloads the product, since member state and the collect flag depend
        // on who is logged in.
        this.viewModel.accountChangeSubscribe().observe(this) {
            initData()
        }
    }

    /**
     * GSY playback pauses whenever this page leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    /**
     * Draws one loaded product into every section. Views it hides or disables are not shown again
     * in this method, so a reload only redraws what the new data turns on.
     */
    private fun fillData(resp: ProductResponse) {
        val data = resp.data
        this.tvProductPrice.text = SpanUtil.setMoneySymbol(data.price, true)
        this.tvProductEarn.apply {
            // Share earnings show in the main colour only for members with a share_earn that is
            // neither empty nor "0"; anyone else sees the market price struck through.
            if (AccountManager.isMember && data.share_earn.isNotEmpty() && data.share_earn != "0") {
                setTextColor(ContextCompat.getColor(context, R.color.colorMain))
                paint.flags = Paint.ANTI_ALIAS_FLAG
                text = SpanUtil.setPrefixMoneyStr(money = data.share_earn)
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.colorLightText))
                // Assigning paint.flags replaces every flag, so anti-aliasing has to be set again
                // after the strike-through.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                paint.isAntiAlias = true
                text = SpanUtil.setMoneySymbol(data.marketPrice)
            }
        }
        this.tvProductSale.text = String.format("销量:%s", data.saleCount)
        this.tvProductName.text = data.goodsName
        this.tvProductFc.text = data.give_score_text.replace("FC", "积分")
        this.tvProductLocation.text = data.location

        // Hot and new tags appear only when the field is exactly the string "1".
        this.tvProductSellTag.visibility = if (TextUtils.equals(data.isHot, "1")) View.VISIBLE else View.GONE
        this.tvProductNewTag.visibility = if (TextUtils.equals(data.isNew, "1")) View.VISIBLE else View.GONE
        // A null service list leaves both btnService and the service text unchanged. An empty list
        // hides the button, and a non-empty one fills the text.
        data.service?.apply {
            if (this@apply.isEmpty()) {
                this@ProductDetailActivity.btnService.visibility = View.GONE
            }
        }

        data.service?.apply {
            if (this@apply.isNotEmpty()) {
                this@ProductDetailActivity.tvProductService.text = getServiceText(data.service)
            }
        }

        // A rank of 0 or less hides the rank entry; a positive rank is shown as its number.
        if (data.rank <= 0) {
            this@ProductDetailActivity.btnProductRank.visibility = View.GONE
        }

        data.rank.apply {
            if (this > 0) {
                this@ProductDetailActivity.tvProductRank.text = String.format("品市销售排行榜NO.${data.rank}")
            }
        }

        // An empty spec list hides btnSpec, and a non-empty one shows the first spec's keyName.
        // Null leaves both unchanged.
        if (data.specPrice?.isEmpty() == true) {
            this@ProductDetailActivity.btnSpec.visibility = View.GONE
        }
        data.specPrice?.apply {
            if (this@apply.isNotEmpty() == true) {
                tvProductSpecName.text = data.specPrice[0].keyName
            }
        }
        // The brand row shows only when brand is present; a null image is loaded as an empty
        // string.
        this.viewBrand.visibility = if (data.brand != null) View.VISIBLE else View.GONE
        data.brand?.apply {
            ImageUtils.loadCircleImage(this@ProductDetailActivity, this@ProductDetailActivity.ivProductBrand, data.brand.image ?: "")
            this@ProductDetailActivity.tvProductBrandName.text = data.brand.name
        }
        // Page order is the optional video first (paired with data.image), then one IMAGE page per
        // entry in images, then one PULL page when the list is not empty. For example, a video and
        // 3 images give 5 pages and an offscreen limit of 5, so every page stays built.
        val bannerData = mutableListOf<BannerUIEntity>().apply {
            if (data.video.isNotEmpty()) {
                add(BannerUIEntity(BannerUIEntity.VIDEO, data.video, data.image))
            }
            data.images.forEach {
                add(BannerUIEntity(BannerUIEntity.IMAGE, null, it))
            }
        }
        if (bannerData.isNotEmpty()) {
            // 下拉
            bannerData.add(BannerUIEntity(BannerUIEntity.PULL, null, null))
            //  预加载
            this.bannerProduct.offscreenPageLimit = bannerData.size
        }
        this@ProductDetailActivity.bannerAdapter.setNewData(bannerData)

        // Only one comment is shown here, and it is wrapped in a one-item list.
        if (data.comment != null) {
            this.commentTitle.visibility = View.VISIBLE
            this.rvComment.visibility = View.VISIBLE
            this.rvComment.run {
                layoutManager = LinearLayoutManager(this@ProductDetailActivity)
                adapter = ProductCommentAdapter().apply {
                    setNewData(mutableListOf(data.comment))
                }
            }
        }

        // The shop section appends one extra item, with itemType 1 and the shop's name and ID, to
        // the response's own shopGoods list, so it comes after the goods.
        if (data.shop != null) {
            this.shopView.visibility = View.VISIBLE
            this.rvShopGoods.visibility = View.VISIBLE
            this.tvShopName.text = data.shop.shopName
            data.shop?.apply {
                ImageUtils.loadCircleImage(this@ProductDetailActivity, this@ProductDetailActivity.ivShop, data.shop.shopImg)
                this@ProductDetailActivity.rvShopGoods.run {
                    layoutManager = LinearLayoutManager(this@ProductDetailActivity, RecyclerView.HORIZONTAL, false)
                    adapter = ProductShopGoodsAdapter().apply {
                        val goods = data.shop.shopGoods
                        val extra = ShopGoodsEntity(0)
                        extra.apply {
                            this.shopName = data.shop.shopName
                            this.shopId = data.shop.id.toLong()
                            this.itemType = 1
                        }
                        goods.add(extra)
                        setNewData(goods)
                    }
                }
            }
        }

        // The qualification button shows only when the shop has a non-empty licence image.
        this.btnQualification.visibility = if (data.shop?.licenceImg.isNullOrEmpty()) View.GONE else View.VISIBLE

        WebViewUtils.loadFullScreenHtml(this.webView, data.goodsContent)

        // Same icon and label logic as the collect observer; bounds are set because
        // setCompoundDrawables needs them.
        var drawable = this@ProductDetailActivity.getDrawable(if (data.isCollect) R.drawable.ic_product_collection_selected else R.drawable.ic_product_collection)
        drawable?.apply {
            setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
        }
        this@ProductDetailActivity.ivCollectionProduct.setCompoundDrawables(null, drawable, null, null)
        this@ProductDetailActivity.ivCollectionProduct.text = getString(if (data.isCollect) R.string.collection_success else R.string.collection_product)

        // Members see the save and earn amounts, both falling back to "0.0" when share_earn is
        // empty; non-members see the cart and buy bar instead.
        if (AccountManager.isMember) {
            this.viewNotMember.visibility = View.GONE
            this.viewMember.visibility = View.VISIBLE
            this.tvProductSave.text = StringBuilder("省￥")
                .append(if (data.share_earn.isNullOrEmpty()) "0.0" else data.share_earn)
                .toString()
            this.tvMemberEarn.text = StringBuilder("赚￥")
                .append(if (data.share_earn.isNotEmpty() == true) data.share_earn else "0.0")
                .toString()
        }else {
            this.viewNotMember.visibility = View.VISIBLE
            this.viewMember.visibility = View.GONE
        }

        // The share block shows when either text or images exist, and each part shows only when it
        // has content.
        if (data.shareContent.isNotEmpty() || data.shareImages.isNotEmpty()) {
            this@ProductDetailActivity.viewShare.visibility = View.VISIBLE
            if (data.shareContent.isNotEmpty()) {
                this@ProductDetailActivity.tvShareContent.visibility = View.VISIBLE
                this.tvShareContent.text = data.shareContent
            }
            if (data.shareImages.isNotEmpty()){
                this@ProductDetailActivity.rvSharePicture.visibility = View.VISIBLE
                this.sharePicAdapter.setNewData(data.shareImages)
            }
        }
        this.problemAdapter.setNewData(data.problem)

        // 拼团
        if(data.activeType == 1){
            this.frame_group_bar.visibility = View.VISIBLE
            this.frame_price.visibility = View.GONE
            this.text_price.text = SpanUtil.setMoneySymbol(data.price, true)
            this.text_count.visibility = View.GONE
            this.text_earn.visibility = View.GONE
            this.frame_progress.visibility = View.VISIBLE
            // Progress is the share sold out of sold plus stock, in integer percent: 30 sold and
            // 70 in stock give 30%, and a total of 0 gives 0.
            val total = data.saleCount + data.storeCount
            val percent = if (total > 0) ((data.saleCount*100) / total) else 0
            // When activity_sell is "0", progress starts at the sold share and the countdown runs
            // from last_time. Any other value starts at 0% and passes startTime to countDown.
            if(data.activity_sell == "0"){
                text_percent.text = "$percent%"
                progress_bar.progress = percent
                countDown(data.last_time)
            }else{
                countDown(data.startTime)
                text_time.text = "距开始还剩："
                text_percent.text = "0%"
                progress_bar.progress = 0
            }
            text_earn_promotion.visibility = View.VISIBLE
            // The same rule as tvProductEarn above: members with a share_earn that is neither
            // empty nor "0" see the earnings, anyone else sees the market price struck through.
            if (AccountManager.isMember && data.share_earn.isNotEmpty() && data.share_earn != "0") {
                text_earn_promotion.paint.isAntiAlias = true
                text_earn_promotion.paint.flags = Paint.ANTI_ALIAS_FLAG
                text_earn_promotion.text = SpanUtil.setPrefixMoneyStr(money = data.share_earn)
            } else {
                text_earn_promotion.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                text_earn_promotion.paint.isAntiAlias = true
                text_earn_promotion.text = "￥"+data.marketPrice
            }
            // 拼团下架
            if ((data.last_time) <= 0) {
                // A group buy with no time left is marked sold out at once, and every buy, share
                // and earnings control is disabled.
                tvProductSoldOut.visibility = View.VISIBLE
                this.btnNotMemberCart.isEnabled = false
                this.btnNotMemberBuyNow.isEnabled = false
                this.btnMemberShare.isEnabled = false
                this.btnMemberCart.isEnabled = false
                this.tvProductSaveStr.isEnabled = false
                this.tvProductSave.isEnabled = false
                this.tvMemberEarnStr.isEnabled = false
                this.tvMemberEarn.isEnabled = false
            }
        }
    }

    /**
     * One Timer is kept and created only when there is none. Any earlier task is cancelled before
     * remain is reset, so only one task counts it down, once a second starting at once. Ticks run
     * on the UI thread because they change views.
     */
    private fun countDown(time:Long){
        if(timer == null) timer = Timer()
        val countDownTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    remain -= 1000
                    // remain is read as milliseconds: 3,725,000 is 3,725 s and shows as 01:02:05.
                    text_time.text = "距结束还剩："+String.format("%02d:%02d:%02d",remain/1000/3600,remain/1000%3600/60,remain/1000%3600%60)
                    // The next percent is read back from the displayed text, so that text must
                    // stay in "N%" form. It moves on once every ten seconds, up to 100.
                    val percent = text_percent.text.toString().replace("%","").toInt()+1
                    // The percent moves only on ticks where the whole seconds left are a multiple
                    // of ten, for example at 20,000 ms.
                    if(remain/1000%10==0L && percent <= 100){
                        text_percent.text = "$percent%"
                        progress_bar.progress = percent
                    }
                    // At zero the page is marked sold out the same way fillData does. Both timer
                    // and task are cancelled and cleared, so a later countDown builds a new Timer.
                    if (remain <= 0) {
                        tvProductSoldOut.visibility = View.VISIBLE
                        btnNotMemberCart.isEnabled = false
                        btnNotMemberBuyNow.isEnabled = false
                        btnMemberShare.isEnabled = false
                        btnMemberCart.isEnabled = false
                        tvProductSaveStr.isEnabled = false
                        tvProductSave.isEnabled = false
                        tvMemberEarnStr.isEnabled = false
                        tvMemberEarn.isEnabled = false
                        timer?.cancel()
                        timer = null
                        task?.cancel()
                        task = null
                    }
                }
            }
        }
        task?.cancel()
        task = countDownTask
        remain = time
        timer?.schedule(countDownTask, 0 , 1000)
    }

    /**
     * Titles are joined with an ideographic space until the text reaches 20 characters. The length
     * is checked before each append, so the last title may go past it: three 8-character titles
     * give 9, 18 and then 27 characters before the loop stops.
     */
    private fun getServiceText(service: MutableList<ServiceTagEntity>): String {
        builder.setLength(0)
        for (s in service) {
            if (builder.length < 20) {
                builder.append(s.title).append("　")
            }else {
                break
            }
        }
        return builder.toString()
    }

    /**
     * Every spec, cart and buy entry point in this file comes here, so the popup is always shown
     * after setMode(true).
     */
    private fun showSelectSpecDialog() {
        this@ProductDetailActivity.productSpecPopupWindow.setMode(true)
        this@ProductDetailActivity.productSpecPopupWindow.showPopupWindow()
    }

    /**
     * The WebView is taken out of container before the base teardown. Videos are released, and the
     * timer and task are cancelled, so no tick touches views after destruction.
     */
    override fun onDestroy() {
        WebViewUtils.removeWebView(this.webView,this.container)
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        if(timer != null ){
            timer?.cancel()
            timer = null
        }
        if(task != null){
            task?.cancel()
            task = null
        }
    }

    /**
     * Position 1 scrolls to the comment section and 2 to the detail section, using the same
     * title-adjusted offsets as the scroll listener; any other position scrolls to the top.
     */
    private val tabAdapter = run {
        val adapter = ProductAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            when(position) {
                1 -> {
                    this@ProductDetailActivity.scrollProduct.smoothScrollTo(
                        0,
                        this@ProductDetailActivity.commentView.top - this@ProductDetailActivity.titleProduct.height
                    )
                }
                2 -> {
                    this@ProductDetailActivity.scrollProduct.smoothScrollTo(
                        0,
                        this@ProductDetailActivity.detailView.top - this@ProductDetailActivity.titleProduct.height
                    )
                }
                else -> {
                    this@ProductDetailActivity.scrollProduct.smoothScrollTo(0, 0)
                }
            }
        }
        adapter
    }

    /**
     * Built while the activity is constructed; its click listener reads the view model only when a
     * banner is tapped.
     */
    val bannerAdapter = run {
        val adapter = ProductBannerAdapter()
        adapter.setOnItemClickListener(this.createBannerItemClickListener())
        adapter
    }

}

/**
 * 普通商品规格弹窗
 */
fun ProductDetailActivity.createProductSpecPopupWindow(): ProductSpecPopupWindow = SpecPopupWindowFactory(this)()

/**
 * 顶部更多弹窗
 */
fun ProductDetailActivity.createTopPopupWindow(): ProductDetailPopupWindow = TopPopupWindowInitializer(this)()

/**
 * 分享弹窗
 */
fun ProductDetailActivity.createSharePopupWindow(): ProductSharePopupWindow = SharePopupWindowFactory(this)()

fun ProductDetailActivity.createBannerItemClickListener(): OnItemClickListener {
    // Taps are ignored when the adapter is not a ProductBannerAdapter. The product's shop is read
    // from productLiveData only at tap time.
    return OnItemClickListener { adapter, view, position ->
            val banResponse = (adapter as? ProductBannerAdapter)?.getItem(position)
                ?: return@OnItemClickListener
            // The isPlaying check comes first, so taps on a playing video never reach the PULL or
            // default branches. Taps on other pages go to BannerItemClickListener.
            when {
                // video 正在播放，忽略点击
                banResponse.isPlaying -> return@OnItemClickListener
                banResponse.type == BannerUIEntity.PULL -> {
                    // The PULL page opens the shop page of the current product's shop.
                    startActivity(Intent(this, ShopActivity::class.java).apply {
                        this.putExtra("shopId", this@createBannerItemClickListener.viewModel.productLiveData.value?.response?.data?.shop?.id ?: 0)
                    })
                }
                else -> BannerItemClickListener(adapter as ProductBannerAdapter, this).onItemClick(adapter, view, position)
            }
        }

}
