/*
 * Shows the member's avatar, nickname and a QR code fetched through ShareViewModel, and lets the
 * user save the whole screen as a picture or share a link. The share URL reaches this screen only
 * through the intent extra written by open. The QR image and the save confirmation both arrive
 * later through the LiveData observed in initViewModel, not as return values of the calls that
 * start them.
 */
package com.lorlara.pxjs.module.member.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.vm.ShareViewModel
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.ShareUtils

class MemberShareActivity : ViewModelActivity<ShareViewModel>() {

    companion object {
        /**
         * Intent extra key. open writes it and the share click handler reads it back, so both must
         * use this constant.
         */
        private const val SHARE_URL = "shareUrl"

        fun open(activity: Activity, shareUrl: String) {
            val intent = Intent(activity, MemberShareActivity::class.java)
                .putExtra(SHARE_URL, shareUrl)
            activity.startActivity(intent)
        }
    }

    override fun setViewModel(): ShareViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(ShareViewModel::class.java)

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleMemberShare)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_member_share
    }

    override fun initUI() {

        findViewById<TextView>(R.id.tvShareSaveSingle).setOnClickListener {
            // Saving needs write access to external storage. The root layout is handed to the view
            // model only after the grant; a denial just shows a toast and saves nothing.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                viewModel.saveView2Picture(findViewById<ConstraintLayout>(R.id.root), false)
            }, {
                toast(getString(R.string.read_permission_deny))
            })
        }

        findViewById<TextView>(R.id.tvShareWeChat).setOnClickListener {
            // A missing configured title, content or URL extra each falls back to an empty string,
            // so the share call still goes ahead instead of failing on null.
            ShareUtils.shareUrl2Friends(
                this,
                ConfigManager.getShareTitle() ?: "",
                ConfigManager.getShareContent() ?: "",
                imageUrl = null,
                intent.getStringExtra(SHARE_URL) ?: "",
                true
            )
        }
    }

    override fun initData() {
        ImageUtils.loadCircleImage(this, findViewById(R.id.ivProductPic), AccountManager.avatar)
        findViewById<TextView>(R.id.tvProductTitle).text = AccountManager.nickname
        // The avatar and nickname are filled in at once from AccountManager, but the QR image
        // appears only when qrCodeLiveData reports SUCCESS with a non-null data payload.
        viewModel.getQRCode(0)
    }

    override fun initViewModel() {

        viewModel.qrCodeLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.also { code ->
                    ImageUtils.loadRoundCornerImage(this, findViewById(R.id.ivProductCode), code.qrCode)
                }
            }
        }

        // Every emission counts as success; the payload is never inspected, so the success toast
        // appears whenever the view model posts a value.
        viewModel.saveViewLiveData.observe(this) {
            toast(getString(R.string.save_picture_success))
        }
    }
}
