/*
 * Shows a rule passed in as an HTML string inside a WebView built in code. Callers launch it
 * through start, which stores the string in the intent. initData reads the string back, attaches
 * and sets up the WebView, routes image taps to WatcherActivity and loads the HTML. onDestroy
 * detaches the WebView from the same container before the activity is torn down. A
 * GroupDetailViewModel is created, but no method here calls it.
 */
package com.lorlara.pxjs.module.group.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.group.vm.GroupDetailViewModel
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.WebViewUtils

class GroupRuleActivity : ViewModelActivity<GroupDetailViewModel>() {

    companion object {
        /**
         * The extra key that start writes and initData reads; both must use this same constant.
         */
        private const val RULE = "RULE"
        fun start(
            context: Context,
            rule: String
        ) {
            val intent = Intent(context, GroupRuleActivity::class.java)
                .putExtra(RULE, rule)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId() = R.layout.activity_group_rule

    /**
     * Created lazily on first access, which here happens in initData, and then reused by
     * onDestroy.
     */
    private val webView by lazy {
        WebView(this)
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.title_bar)
    }

    override fun setViewModel(): GroupDetailViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(GroupDetailViewModel::class.java)
    }

    override fun initUI() {
    }

    override fun initData() {
        val rule = intent.getStringExtra(RULE)
        // The WebView is placed in the container before it is configured and before any HTML is
        // loaded into it.
        WebViewUtils.addWebView2Container(webView, findViewById<FrameLayout>(R.id.container))
        WebViewUtils.initWebView(webView)
        WebViewUtils.addImageClickListener(webView) { imageUrl ->
            if (!imageUrl.isNullOrEmpty()) {
                WatcherActivity.open(
                    this, arrayListOf(imageUrl), 0
                )
            }
        }
        // A missing extra becomes an empty string, so loadFullScreenHtml always receives a
        // non-null value.
        WebViewUtils.loadFullScreenHtml(webView, rule ?: "")
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLightGray))
    }

    override fun onDestroy() {
        // The WebView is removed from the container before super.onDestroy runs.
        WebViewUtils.removeWebView(webView, findViewById<FrameLayout>(R.id.container))
        super.onDestroy()
    }

}
