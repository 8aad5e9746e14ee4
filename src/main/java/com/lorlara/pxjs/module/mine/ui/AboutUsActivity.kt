/*
 * Shows an about page as HTML in a WebView. initUI creates and configures the WebView, makes
 * tapped images open in WatcherActivity, and adds the WebView to the layout's container. initData
 * asks the view model for the about-us content, and the aboutUsLiveData observer loads that
 * content into the WebView. onDestroy removes the WebView from the container before the base class
 * tears down.
 */
package com.lorlara.pxjs.module.mine.ui

import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.vm.SettingViewModel
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.WebViewUtils
import kotlinx.android.synthetic.main.activity_welfare.*

class AboutUsActivity : ViewModelActivity<SettingViewModel>() {

    private val layoutResId = R.layout.activity_welfare

    override fun setViewModel() =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            SettingViewModel::class.java
        )

    override fun statusTitleBar() = findViewById<TitleBar>(R.id.titleWelfare)

    override fun getLayoutResId() = layoutResId
    // Built in code instead of the layout, so it exists once initUI first touches it and the same
    // instance is later removed in onDestroy.
    private val webView by lazy { WebView(this) }
    override fun initUI() {
        findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(getString(R.string.system_about))
        WebViewUtils.initWebView(webView)
        WebViewUtils.addImageClickListener(webView) { url ->
            if (!url.isNullOrEmpty()) {
                // The tapped image opens as a one-item list starting at index 0.
                WatcherActivity.open(this,arrayListOf(url), 0)
            }
        }
        WebViewUtils.addWebView2Container(webView, container)
    }

    override fun initData() {
        viewModel.aboutUs()
    }

    override fun initViewModel() {
        viewModel.aboutUsLiveData.observe(this) {
            // Only a successful response with non-null data loads content; other statuses leave
            // the page blank and show nothing here.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {
                    WebViewUtils.loadFullScreenHtml(webView,content)
                }
            }
        }
    }
    override fun onDestroy() {
        WebViewUtils.removeWebView(webView, container)
        super.onDestroy()
    }

}
