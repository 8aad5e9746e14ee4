/*
 * Shows the turntable rules as a web page inside a centered popup over a mask color. The WebView
 * is looked up and set up through WebViewUtils once the layout is inflated, its minimum font size
 * comes from 12 dp passed through ScreenUtil.dip, and its loading is stopped when the popup is
 * destroyed.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.WebViewUtils

import razerdp.basepopup.BasePopupWindow

/**
 * 大转盘规则
 */
class TurnTableRulePopup(context: Context, webUrl: String) : BasePopupWindow(context) {
    private var webPop: WebView? = null

    init {
        popupGravity = Gravity.CENTER
        webPop?.loadUrl(webUrl)
        isOutSideDismiss = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorMask))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_turntable_rule)

    override fun onViewCreated(contentView: View) {
        webPop = contentView.findViewById(R.id.web_pop)
        webPop?.let { WebViewUtils.init(it) }
        // The settings are applied after WebViewUtils.init, so this minimum font size is the value
        // left in place.
        webPop?.settings?.run {
            minimumFontSize = ScreenUtil.dip(context, 12)
        }
        contentView.findViewById<ImageView>(R.id.img_turntable_close).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroy() {
        // Stops any page that is still loading before the base class tears the popup down.
        webPop?.stopLoading()
        super.onDestroy()
    }
}
