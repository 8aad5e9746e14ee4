/*
 * Displays one referrer's avatar, nickname, mobile number and invite code on a read-only screen.
 * The data arrives as a serialized ReferrerChildEntity in the launching Intent: start attaches it
 * and initUI reads it back and fills the views.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.ReferrerChildEntity
import com.lorlara.pxjs.utils.ImageUtils

class ReferrerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_INFO = "info"
        /**
         * Attaches info under EXTRA_INFO. With CLEAR_TOP and SINGLE_TOP together, if an instance
         * already exists in the task, the activities above it are cleared and it receives the
         * intent through onNewIntent instead of being recreated.
         */
        fun start(activity: Activity, info: ReferrerChildEntity) {
            activity.startActivity(
                Intent(activity, ReferrerActivity::class.java).putExtra(EXTRA_INFO, info)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_referrer

    override fun statusTitleBar(): View? {
        return this.findViewById<TitleBar>(R.id.titleInvite)
    }

    /**
     * If the extra is missing or is not a ReferrerChildEntity, the as? cast yields null, the let
     * block is skipped and every view keeps its layout default.
     */
    override fun initUI() {
        (intent.getSerializableExtra(EXTRA_INFO) as? ReferrerChildEntity)?.let {
            // A null avatar is passed to the circular image loader as an empty string.
            ImageUtils.loadCircleImage(
                this,
                this.findViewById<ImageView>(R.id.ivAvatar),
                it.avatar ?: ""
            )
            this.findViewById<TextView>(R.id.tvNickname).text = it.nickname
            this.findViewById<TextView>(R.id.tvMobile).text = it.mobile
            this.findViewById<TextView>(R.id.tvInviteCode).text = "邀请码:${it.invite_code}"
        }
    }
}
