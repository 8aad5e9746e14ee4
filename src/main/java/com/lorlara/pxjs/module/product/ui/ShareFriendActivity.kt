/*
 * Shows content to share with friends: optional text and a three-column grid of images passed in
 * through the launching Intent, plus a one-tap button that copies the text and saves the images.
 * The companion open method packs text and images under the same keys that initUI later reads. The
 * button asks for storage write permission before ShareViewModel.savePicture runs. initViewModel
 * observes savePictureLiveData, so each completed save shows the lazily built share popup.
 */
package com.lorlara.pxjs.module.product.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.SharePictureAdapter
import com.lorlara.pxjs.module.product.popup.SharePopupWindow
import com.lorlara.pxjs.module.product.vm.ShareViewModel
import com.lorlara.pxjs.utils.ClipBoardUtils
import com.lorlara.pxjs.utils.ShareUtils

class ShareFriendActivity : ViewModelActivity<ShareViewModel>() {

    private val pictureAdapter = SharePictureAdapter()

    /**
     * Built on first use; the lambda can refer to sharePopupWindow itself because it only runs on
     * a click, after initialization has finished.
     */
    private val sharePopupWindow: SharePopupWindow by lazy {
        SharePopupWindow(this) {
            ShareUtils.jump2WeChat(this)
            sharePopupWindow.dismiss()
        }
    }

    companion object {
        private val TYPE_TEXT = "text"
        private val TYPE_IMAGE = "image"

        /**
         * The images are stored as a String array extra, which initUI reads back with
         * getStringArrayExtra under the same key.
         */
        fun open(activity: Activity, text: String, images: Array<String>) {
            val intent = Intent(activity, ShareFriendActivity::class.java).putExtra(TYPE_TEXT, text)
                .putExtra(TYPE_IMAGE, images)
            activity.startActivity(intent)
        }
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleShare)
    }

    override fun getLayoutResId(): Int = R.layout.activity_share_friend

    override fun setViewModel(): ShareViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(ShareViewModel::class.java)
    }

    override fun initUI() {
        val images = intent.getStringArrayExtra(TYPE_IMAGE)
        val contentText = intent.getStringExtra(TYPE_TEXT)
        // The text section is made visible only for non-empty text; otherwise its visibility is
        // left as the layout sets it.
        contentText?.let {
            if (it.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.viewShareContent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvShareContent).text = it
            }
        }
        if (images != null && images.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.viewSharePicture).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvShare).layoutManager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.rvShare).adapter = pictureAdapter
            pictureAdapter.addData(images.asList())
        }

        findViewById<TextView>(R.id.tvShareOneKey).setOnClickListener {
            // The text copy happens on every tap, with an empty string when no text was passed;
            // the save step runs only when the images extra exists.
            ClipBoardUtils.copy(this,contentText?:"")
            images?.let {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,onGrant = {
                    viewModel.savePicture(this,images.asList())
                }, onDeny = {
                    toast(getString(R.string.read_permission_deny))
                })
            }
        }

    }

    override fun initViewModel() {
        // A finished save shows the popup that opens WeChat.
        viewModel.savePictureLiveData.observe(this, Observer { sharePopupWindow.showPopupWindow() })
    }
}
