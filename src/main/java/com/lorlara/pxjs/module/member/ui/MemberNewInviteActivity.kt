/*
 * Shows the current user's invite page. The background, avatar and nickname come straight from
 * AccountManager when the UI is built. The QR code and share link arrive through two view-model
 * LiveData streams that initData requests. The share and save buttons get their click handlers
 * only inside those observers, after a successful response with non-null data, so until then
 * tapping them runs no code set here. Saving renders a layout to a picture through the view model,
 * which reports back through a third stream.
 */
package com.lorlara.pxjs.module.member.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.ShareUtils

class MemberNewInviteActivity : ViewModelActivity<MemberCardViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_member_new_invite

    override fun setViewModel(): MemberCardViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(MemberCardViewModel::class.java)
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each emission first goes to handlerResponseStatus with its status and tip. The share
        // handler is then attached only for a SUCCESS status carrying data, and it replaces any
        // handler set by an earlier emission.
        viewModel.memberCardLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS && it.response != null) {
                val data = it.response!!.data

                data?.let { info ->

                    // 分享好友
                    findViewById<TextView>(R.id.tv_invite_wx).setOnClickListener {
                        // A null shareUrl makes the tap do nothing. A missing share title or
                        // content falls back to an empty string.
                        info.shareUrl?.let { shareUrl ->
                            ShareUtils.shareUrl2Friends(
                                this,
                                ConfigManager.getShareTitle() ?: "",
                                ConfigManager.getShareContent() ?: "",
                                null,
                                shareUrl,
                                true
                            )
                        }
                    }

                }
            }
        })

        viewModel.qrCodeLiveData.observe(this, {
            if (it.status == HttpResponseStatus.Status.SUCCESS && it.response != null) {
                val data = it.response!!.data

                data?.let { info ->
                    // 二维码
                    val ivQR: ImageView = findViewById(R.id.img_user_qr)
                    ImageUtils.loadRoundCornerImage(this, ivQR, info.qrCode)

                    // 保存图片
                    findViewById<TextView>(R.id.tv_invite_save).setOnClickListener {
                        // Saving needs the write-storage permission. If it is granted, the
                        // rl_invite_save layout is passed to saveView2Picture; if it is denied,
                        // only a toast is shown.
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                            viewModel.saveView2Picture(findViewById<RelativeLayout>(R.id.rl_invite_save), false)
                        } , {
                            toast(getString(R.string.read_permission_deny))
                        })

                    }
                }
            }
        })

        viewModel.saveViewLiveData.observe(this, {
            // Any value posted to this stream shows the success toast; its content is not
            // inspected.
            toast(getString(R.string.save_picture_success))
        })
    }

    override fun initUI() {
        // 背景
        val url = if (AccountManager.getInviteFriendsBackground().isEmpty()) {
            R.drawable.ic_member_invite_bg
        } else {
            AccountManager.getInviteFriendsBackground()
        }
        val ivBg = findViewById<ImageView>(R.id.iv_invite_friends_background)
        ImageUtils.loadImage(this, ivBg, url)

        // 头像
        val ivAvatar = findViewById<ImageView>(R.id.img_user_avatar)
        ImageUtils.loadCircleImage(this, ivAvatar, AccountManager.getAvatar())

        // 昵称
        findViewById<TextView>(R.id.tv_user_nickname).text = AccountManager.getNickname()

    }

    /**
     * Both requests start here, and their results reach the observers registered in initViewModel.
     */
    override fun initData() {
        // 获取二维码
        viewModel.getUserQRCode()

        // 获取会员码
        viewModel.getMemberCard(AccountManager.getToken())
    }

    companion object {
        /**
         * The intent is started from the caller's Activity context, so it needs no new-task flag.
         */
        fun startActivity(context: Activity) {
            val intent = Intent(context, MemberNewInviteActivity::class.java)
            context.startActivity(intent)
        }
    }

}
