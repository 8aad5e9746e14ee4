/*
 * Shows one item fetched by the id passed in the intent: initData asks the view model for its
 * detail, the fcDetailLiveData observer hands a successful result to setDetail, and setDetail
 * fills the name, the price label and, through setBannerData, a ViewPager of image pages with a
 * "current/total" counter. A WebView built on the application context is placed into container in
 * initUI and taken out again in onDestroy. Tapping an image inside that WebView opens
 * WatcherActivity on that one image. A result with request code 666 and RESULT_OK runs the same
 * load again.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.raltazo.mvvm.ext.util.logd
import com.raltazo.mvvm.ext.util.toJson
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.ViewPagerAdapter
import com.lorlara.pxjs.module.member.entity.ScoreMallListData
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.WebViewUtils
import kotlinx.android.synthetic.main.activity_member_fc_detail.*

class MemberFCDetailActivity2 : ViewModelActivity<MemberCenterViewModel>() {

    companion object {
        fun startActivity(context: Activity, goodId: Int) {
            val intent = Intent(context, MemberFCDetailActivity2::class.java)
                .putExtra("common_key", goodId)
            // Request code 666 is the value onActivityResult checks before reloading the detail.
            context.startActivityForResult(intent, 666)
        }
    }

    private var goodId = 0
    // Built lazily on first access in initUI, from the application context; onDestroy removes it
    // from container again.
    private val webView: WebView by lazy { WebView(applicationContext) }
    private val images = mutableListOf<View>()
    // The adapter is built from images; setBannerData refills that list and then calls
    // notifyDataSetChanged so the pager shows the new pages.
    private val mAdapter = ViewPagerAdapter(images)

    override fun getLayoutResId(): Int {
        return R.layout.activity_member_fc_detail
    }

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return titleBar
    }

    override fun initViewModel() {
        // Every response, whatever its status, goes to handlerResponseStatus first; only SUCCESS
        // with non-null data fills the views and reveals the bottom bar.
        viewModel.fcDetailLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.data?.let {
                        setDetail(it)
                        ll_fc_dt_bottom.visibility = View.VISIBLE
                        tv_fc_detail_exchange.setOnClickListener {
                        }
                    }
                }
                else -> {}
            }
        })
    }

    override fun initUI() {
        goodId = intent.getIntExtra("common_key", 0)
        container.let {
            WebViewUtils.addWebView2Container(webView, it)
            WebViewUtils.initWebView(webView)
            // Null or empty image URLs reported by the page are ignored; otherwise the viewer
            // opens at index 0 of a one-item list.
            WebViewUtils.addImageClickListener(webView) {
                if (it.isNullOrEmpty()) {
                    return@addImageClickListener
                }
                WatcherActivity.open(this, arrayListOf(it), 0)
            }
        }
        bannerProduct.adapter = mAdapter
        bannerProduct.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Turns the zero-based page index into a one-based counter, e.g. position 2 with 5
                // images shows 3/5.
                tv_img_num.text = "${position + 1}/${images.size}"
            }

        })
    }

    override fun initData() {
        viewModel.scoreMallDetail(goodId)
    }

    private fun setDetail(data: ScoreMallListData) {
        tv_fc_detail_name.text = data.goods_name
        // Only the first spec's price is shown, e.g. a price of 120 gives "120FC"; with no specs
        // the label falls back to "0 FC".
        if (data.spec_goods_price.isNotEmpty()) {
            tv_fc_detail_give.text = "${data.spec_goods_price[0].price}FC"
        } else {
            tv_fc_detail_give.text = "0 FC"
        }
        // When the item has no images the banner is left alone, so pages from an earlier load stay
        // in place.
        if (data.images.size > 0) {
            setBannerData(data.images)
        }
    }

    private fun setBannerData(entity: List<String>) {
        logd(toJson(entity), "-----111>")
        // Old pages are cleared before rebuilding so a reload does not stack duplicates; each URL
        // becomes one inflated page with a rounded-corner image.
        images.clear()
        if (entity.isNotEmpty()) {
            entity.forEach {
                val view: View = View.inflate(this, R.layout.item_banner_detail, null)
                val imgBanner = view.findViewById<ImageView>(R.id.img_banner_dt)
                ImageUtils.loadRoundCornerImage(this, imgBanner, it ?: "")
                images.add(view)
            }
            // The counter restarts at the first page, e.g. three URLs show 1/3.
            tv_img_num.text = "1/${images.size}"
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        container.let {
            WebViewUtils.removeWebView(webView, it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is dropped without reloading.
        if (RESULT_OK != resultCode) return

        if (requestCode == 666) {
            initData()
        }
    }
}
