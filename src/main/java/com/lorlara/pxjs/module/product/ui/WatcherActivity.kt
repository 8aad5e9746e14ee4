/*
 * Displays a list of image URLs full screen in an ImageWatcher, starting at a chosen index, and
 * lets the user save the picture currently shown. open puts the string list and index into the
 * Intent. initData turns the strings into Uris in the same order and hands them to the watcher,
 * while initUI configures the watcher and the save button. Saving requests storage write
 * permission and then calls ShareViewModel.savePicture, and initViewModel shows a toast for each
 * value of savePictureLiveData. Back presses go to the watcher first.
 */
package com.lorlara.pxjs.module.product.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.vm.ShareViewModel
import com.lorlara.pxjs.widget.watcher.GlideSimpleLoader
import com.lorlara.pxjs.widget.watcher.ImageWatcher
import java.io.File

class WatcherActivity : ViewModelActivity<ShareViewModel>() {

    companion object {
        private val LIST = "list"
        private val INDEX = "index"

        fun open(activity: Context, list: ArrayList<String>, index: Int) {
            val intent = Intent(activity, WatcherActivity::class.java).putExtra(INDEX, index)
                .putStringArrayListExtra(LIST, list)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_watcher

    override fun setViewModel(): ShareViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(ShareViewModel::class.java)
    }

    override fun initUI() {

        findViewById<ImageWatcher>(R.id.watcher).let {

            it.setLoader(GlideSimpleLoader())

            it.setDetachAffirmative()

            it.setTranslucentStatus(0)

            it.setErrorImageRes(R.drawable.ic_logo)

            it.setOnStateChangedListener(object : ImageWatcher.OnStateChangedListener {
                override fun onStateChanged(
                    imageWatcher: ImageWatcher,
                    position: Int,
                    uri: Uri,
                    actionTag: Int
                ) {
                    // A state change reporting action tag 4 closes the activity; other tags are
                    // ignored.
                    if (actionTag == 4) {
                        finish()
                    }
                }

                override fun onStateChangeUpdate(
                    imageWatcher: ImageWatcher,
                    clicked: ImageView,
                    position: Int,
                    uri: Uri,
                    animatedValue: Float,
                    actionTag: Int
                ) {

                }

            })

        }

        findViewById<TextView>(R.id.tvSavePPicture).setOnClickListener {
            // The URL is re-read from the list extra at the watcher's currentPosition, so it
            // matches the picture on screen only because initData kept the list order when
            // building the Uris.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, onGrant = {
                //保存图片
                val url = intent.getStringArrayListExtra(LIST)
                    ?.get(findViewById<ImageWatcher>(R.id.watcher).currentPosition)?.toString()
                viewModel.savePicture(this, listOf(url) as List<String>)
            }, onDeny = {
                toast(getString(R.string.read_permission_deny))
            })
        }

    }

    override fun initViewModel() {
        // Fires for every posted value, whatever files the list holds, so one toast appears per
        // completed save.
        viewModel.savePictureLiveData.observe(this, object : Observer<List<File>> {
            override fun onChanged(t: List<File>?) {
                toast(getString(R.string.save_picture_success))
            }
        })
    }

    override fun initData() {
        // The index defaults to 0; with list [a, b, c] and index 2, the three Uris are passed with
        // 2, pointing at c. Without a list extra, nothing is shown.
        val index = intent.getIntExtra(INDEX, 0)
        val list = intent.getStringArrayListExtra(LIST)
        list?.let { list1 ->
            val lis = mutableListOf<Uri>()
            list1.forEach {
                lis.add(Uri.parse(it))
            }
            findViewById<ImageWatcher>(R.id.watcher).show(lis, index)
        }
    }

    override fun onBackPressed() {
        // The activity's default back handling runs only when handleBackPressed returns true.
        if (findViewById<ImageWatcher>(R.id.watcher).handleBackPressed())
            super.onBackPressed()
    }

}
