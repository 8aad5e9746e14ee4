/*
 * Update prompt that can be closed only through its own buttons, since outside taps and back are
 * disabled. showIfNewer compares the server version code with the installed one. If the server one
 * is newer, it stores the download URL and message, hides cancel for forced updates and shows the
 * window, and confirm then forwards these to onUpdate.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.VersionEntity
import razerdp.basepopup.BasePopupWindow

/**
 * description : APP更新弹出窗
 *
 */
class UpdatePopupWindow(
    context: Context,
    val onUpdate: (url: String?, msg: String?, isCanceledOnTouchOutside: Boolean) -> Unit
) : BasePopupWindow(context) {

    init {
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }

    private var url: String? = null
    private var msg: String? = null
    override fun onCreateContentView(): View = createPopupById(R.layout.popup_update)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1F, 0F, 300)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0F, 1f, 300)

    override fun onViewCreated(contentView: View?) {
        contentView?.run {
            val cancelView = findViewById<View>(R.id.bt_cancel)
            cancelView.setOnClickListener {
                this@UpdatePopupWindow.dismiss()
            }
            findViewById<View>(R.id.bt_confirm).setOnClickListener {
                // The third argument is true when setForce has hidden cancel, so the caller knows
                // the update is forced.
                onUpdate(url, msg, cancelView.visibility == View.GONE)
            }
        }
    }

    fun setData(url: String, context: String) {
        this.url = url
        this.msg = context
    }

    /** Shows this window for [version] when it is newer than the installed app. */
    fun showIfNewer(version: VersionEntity?) {
        // A null version, or a code equal to or below the installed versionCode, shows nothing;
        // for example 12 against 12.
        if (version == null || version.version_code <= context.packageManager.getPackageInfo(context.packageName, 0).versionCode) return
        setData(version.download_url, version.content)
        setForce(version.enforce)
        showPopupWindow()
    }

    fun setForce(enforce: Int) {
        // Any value other than 1 leaves cancel as it was.
        if (enforce == 1) {
            findViewById<View>(R.id.bt_cancel).visibility = View.GONE
        }
    }
}
