/*
 * Shows one of seven kinds of page in a single screen, picked by an integer "type" extra that the
 * companion launchers set. Type 0 asks WelfareViewModel for content and renders the HTML it
 * publishes through welfareLiveData, while types 1 to 6 set the title from the extras and load a
 * URL straight into one shared WebView. initUI sets up that WebView, puts it into the container
 * and wires image taps to WatcherActivity. onDestroy takes the WebView back out of the container.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider

import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.vm.WelfareViewModel
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.WebViewUtils

class WelfareActivity : ViewModelActivity<WelfareViewModel>() {
    companion object {
        // 福利中心
        fun welfare(activity: Activity) {
            // Only the type is passed here, because the title and content for the welfare page
            // come from the server response in initViewModel.
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 0)
            )
        }

        // 新手指南
        fun guide(activity: Context, id: Long, title: String) {
            // Type 1 carries an article id as a Long; initData builds the page URL from it.
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 1)
                    .putExtra(ID, id).putExtra(TITLE, title)
            )
        }

        // 隐私协议
        fun policy(activity: Activity, title: String) {
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 2)
                    .putExtra(TITLE, title)
            )
        }

        // 服务协议
        fun agreement(activity: Activity, title: String) {
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 3)
                    .putExtra(TITLE, title)
            )
        }

        // 关于我们
        fun aboutUs(activity: Activity, title: String) {
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 4)
                    .putExtra(TITLE, title)
            )
        }

        // 商家入驻
        fun merchant(activity: Activity, title: String) {
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 5)
                    .putExtra(TITLE, title)
            )
        }
        //直接加载网页
        fun startActivity(activity: Context, title: String,url: String) {
            // Type 6 loads the given URL as-is, so any page can be shown under the given title.
            activity.startActivity(
                Intent(activity, WelfareActivity::class.java).putExtra(TYPE, 6)
                    .putExtra(TITLE, title).putExtra(WEB_URL, url)
            )
        }

        /**
         * Extra keys shared by the launchers and initData; each launcher writes a fixed type value
         * from 0 to 6, matching one branch of the when below.
         */
        private const val TYPE = "type"
        private const val ID = "id"
        private const val TITLE = "title"
        private const val WEB_URL = "web_url"
        /** The H5 page host: "https://app.example" unless the app.h5Url system property names another. */
        private val h5Url: String get() = System.getProperty("app.h5Url") ?: "https://app.example"
    }

    override fun getLayoutResId(): Int = R.layout.activity_welfare

    /**
     * AndroidViewModelFactory hands the Application to WelfareViewModel, and ViewModelProvider
     * returns the same instance for this activity across configuration changes.
     */
    override fun setViewModel(): WelfareViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            WelfareViewModel::class.java
        )
    }

    /**
     * The same TitleBar is retitled by initData and both observers.
     */
    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleWelfare)
    }

    /**
     * The WebView is built in code, not inflated, and is created on first use with this activity
     * as its context; initData, initUI, the observers and onDestroy all work on this single
     * instance.
     */
    private val webView by lazy {
        WebView(this)
    }

    override fun initData() {
        // A missing type extra reads as 0, so a bare Intent shows the welfare page; a value
        // outside 0 to 6 matches no branch and leaves the page empty.
        when (intent.getIntExtra(TYPE, 0)) {
            0 -> getViewModel().welfare()
            1 -> {
                findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(
                    intent.getStringExtra(
                        TITLE
                    ) ?: ""
                )
                // For id 42 this loads "<h5Url>/api/article/detailH5?id=42"; a missing id extra
                // becomes 0.
                webView.loadUrl("$h5Url/api/article/detailH5?id=" + intent.getLongExtra(
                    ID, 0
                ))
            }

            2 -> {
                // Types 2 and 3 show the bottom bar, and both its buttons simply close the screen.
                findViewById<LinearLayoutCompat>(R.id.llBottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
                    finish()
                }
                findViewById<TextView>(R.id.tvRefuse).setOnClickListener {
                    finish()
                }
                findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(
                    intent.getStringExtra(
                        TITLE
                    ) ?: ""
                )
                webView.loadUrl("$h5Url/api/article/privacy")
            }

            3 -> {
                findViewById<LinearLayoutCompat>(R.id.llBottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
                    finish()
                }
                findViewById<TextView>(R.id.tvRefuse).setOnClickListener {
                    finish()
                }
                findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(
                    intent.getStringExtra(
                        TITLE
                    ) ?: ""
                )
                webView.loadUrl("$h5Url/api/article/agreement")
            }

            4 -> {
                findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(
                    intent.getStringExtra(
                        TITLE
                    ) ?: ""
                )
                webView.loadUrl("$h5Url/api/article/aboutUsH5")
            }

            5 -> {
                findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(
                    intent.getStringExtra(
                        TITLE
                    ) ?: ""
                )
                webView.loadUrl("$h5Url/api/article/shopsJoin")
            }

            6 -> {
                findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(
                    intent.getStringExtra(
                        TITLE
                    ) ?: ""
                )
                // With no URL extra, an empty string is passed to loadUrl.
                webView.loadUrl(intent.getStringExtra(WEB_URL) ?: "")
            }
        }
    }

    override fun initUI() {
        WebViewUtils.initWebView(webView)
        WebViewUtils.addWebView2Container(webView, findViewById(R.id.container))
        // The callback gets the tapped image's address; null or empty values are ignored,
        // otherwise the viewer opens with a one-item list at index 0.
        WebViewUtils.addImageClickListener(webView) {
            if (!it.isNullOrEmpty()) {
                WatcherActivity.open(this, arrayListOf(it), 0)
            }
        }
    }

    override fun initViewModel() {
        // Every update goes to handlerResponseStatus first. On success the server title and HTML
        // replace the page, a failure closes the screen, and any other status is handled only by
        // handlerResponseStatus.
        getViewModel().welfareLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { welfareResponse ->
                    welfareResponse.data?.let { welfare ->
                        findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(welfare.title)
                        WebViewUtils.loadFullScreenHtml(webView, welfare.content)
                    }
                }

            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                finish()
            }
        }
        // Same flow as the welfare observer, but empty content is skipped, so the title can change
        // while the page stays blank.
        getViewModel().guideDetailLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { welfareResponse ->
                    welfareResponse.data?.let { welfare ->
                        findViewById<TitleBar>(R.id.titleWelfare).setTitleTextContent(welfare.title)
                        if (!welfare.content.isNullOrEmpty()) {
                            WebViewUtils.loadFullScreenHtml(
                                webView,
                                welfare.content
                            )
                        }
                    }
                }

            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // The shared WebView is removed from the container before the base class's onDestroy runs.
        WebViewUtils.removeWebView(webView, findViewById(R.id.container))
        super.onDestroy()
    }
}
