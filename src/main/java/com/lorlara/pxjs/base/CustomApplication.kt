/*
 * Sets process-wide SmartRefreshLayout defaults when the main-thread setup hook runs:
 * pull-to-refresh is on, load-more is off, and classic header and footer views are used.
 * prepareOnAllThread does nothing.
 */
package com.lorlara.pxjs.base

import com.lorlara.lib.base.BaseApplication
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class CustomApplication : BaseApplication() {
    override fun prepareOnMainThread() {
        SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
            layout.setEnableRefresh(true).setEnableOverScrollBounce(false)
                .setEnableLoadMore(false).setEnableOverScrollDrag(true)
                .setEnableHeaderTranslationContent(true)
                .setHeaderHeight(60f)
        }
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context).setTextSizeTime(11F).setEnableLastTime(true)
                .setDrawableArrowSize(14f).setTextSizeTitle(13f)
        }
        // setTextSizeTitle is called twice; the later 13f overrides 11f.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setTextSizeTitle(11f).setDrawableArrowSize(14f)
                .setTextSizeTitle(13f)
        }
    }

    override fun prepareOnAllThread() {

    }
}
