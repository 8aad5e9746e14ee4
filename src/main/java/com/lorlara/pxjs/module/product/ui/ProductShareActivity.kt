/*
 * Shows one product as a row of swipeable share cards and lets the user save them as pictures or
 * share one. The `open` extras carry the goods id, images, name and price. `initData` asks the
 * view model for a QR code by that id. When the QR code loads, the observer builds one
 * `ProductShareFragment` per image and attaches them to the `ViewPager`. The save and share
 * buttons pass card root views to the view model, and a second observer reacts to each save. The
 * `fragment` list is shared by the observer, the pager adapter and the click handlers.
 */
package com.lorlara.pxjs.module.product.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.ShareProductUIEntity
import com.lorlara.pxjs.module.product.vm.ShareViewModel
import com.lorlara.pxjs.utils.ShareUtils
import com.lorlara.pxjs.utils.ViewPagerTransformer

class ProductShareActivity : ViewModelActivity<ShareViewModel>() {

    companion object {
        private val GOODS_ID = "goodsId"
        internal val LIST = "list"
        internal val NAME = "name"
        internal val PRICE = "price"
        /**
         * Puts in the extras that `initData` and the QR code observer read back; the images travel
         * as a String array under `LIST`.
         */
        fun open(
            activity: Activity,
            goodsId: Long,
            images: Array<String>,
            productName: String,
            productPrice: String,
        ) {
            activity.startActivity(
                Intent(activity, ProductShareActivity::class.java).putExtra(GOODS_ID, goodsId)
                    .putExtra(LIST, images)
                    .putExtra(NAME, productName)
                    .putExtra(PRICE, productPrice)
            )
        }
    }

    override fun setViewModel(): ShareViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            ShareViewModel::class.java
        )
    }

    override fun getLayoutResId(): Int = R.layout.activity_product_share

    override fun statusTitleBar(): View =
        findViewById<TitleBar>(R.id.TitleShare)

    override fun initUI() {
        findViewById<ViewPager>(R.id.vpShare).apply {
            // Leaves a 20 dp gap between pages; the transformer styles the pages as they scroll.
            pageMargin = ScreenUtil.dip(context, 20)
            setPageTransformer(false, ViewPagerTransformer())
        }

        findViewById<TextView>(R.id.tvShareSaveSingle).setOnClickListener {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                // A click before the QR code has loaded finds an empty list and does nothing, so
                // `currentItem` is only used as an index once pages exist.
                if (fragment.isNotEmpty()) {
                    viewModel.saveView2Picture(fragment[findViewById<ViewPager>(R.id.vpShare).currentItem].root())
                }
            }, { this.toast(getString(R.string.read_permission_deny)) })
        }
        findViewById<TextView>(R.id.tvShareSaveAll).setOnClickListener {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                if (fragment.isNotEmpty()) {
                    // Collects the root view of every card, in pager order, and hands them to the
                    // view model in a single call.
                    ArrayList<View>().apply {
                        fragment.forEach {
                            add(it.root())
                        }
                        viewModel.saveView2Picture(this)
                    }
                }
            }, { this.toast(getString(R.string.read_permission_deny)) })
        }
        findViewById<TextView>(R.id.tvShareWeChat).setOnClickListener {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                if (fragment.isNotEmpty()) {
                    // The extra `true` argument sets this save apart from the other two; the save
                    // observer opens WeChat when the emitted result has `share2WeChat` set.
                    viewModel.saveView2Picture(
                        fragment[findViewById<ViewPager>(R.id.vpShare).currentItem].root(),
                        true
                    )
                }
            }, { this.toast(getString(R.string.read_permission_deny)) })
        }
    }

    /**
     * Backs both the pager adapter and the save buttons; it is cleared and refilled each time a QR
     * code response succeeds.
     */
    private val fragment: MutableList<ProductShareFragment> = mutableListOf()

    override fun initViewModel() {
        viewModel.qrCodeLiveData.observe(this, {
            // Every status goes to `handlerResponseStatus`, but pages are only built on success
            // with non-null data.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {
                    // If the images extra is missing, `list` is null and the pager gets zero
                    // pages; a missing name or price becomes an empty string.
                    val list = intent.getStringArrayExtra(LIST)?.asList()
                    val name = intent.getStringExtra(NAME) ?: ""
                    val price = intent.getStringExtra(PRICE) ?: ""
                    // The current account's nickname is shown on every card as the recommender.
                    val introduce = AccountManager.getNickname()
                    fragment.clear()
                    list?.forEach {
                        // The list is rebuilt on each successful emission, so pages are never
                        // added twice.
                        fragment.add(
                            ProductShareFragment.newInstance(
                                ShareProductUIEntity(
                                    name,
                                    price,
                                    introduce,
                                    qrCode,
                                    it
                                )
                            )
                        )
                    }
                    findViewById<ViewPager>(R.id.vpShare).apply {
                        // Keeps every page alive offscreen so each fragment keeps its view; the
                        // save-all button calls `root()` on all of them, and that would throw for
                        // a page whose view was never created.
                        offscreenPageLimit = fragment.size
                        adapter = object : FragmentPagerAdapter(
                            supportFragmentManager,
                            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                        ) {

                            override fun getItem(position: Int): Fragment = fragment[position]

                            // Each id comes from the fragment's hash code, so a rebuilt list gets
                            // new ids. `FragmentPagerAdapter` then creates the new fragments
                            // instead of reusing the ones it tagged under the old ids.
                            override fun getItemId(position: Int): Long = fragment[position].hashCode().toLong()

                            override fun getCount(): Int = fragment.size
                        }
                    }
                }
            }
        })
        viewModel.saveViewLiveData.observe(this, {
            // Runs on every save result, whichever button caused it.
            toast(getString(R.string.save_picture_success))
            if (it.share2WeChat) ShareUtils.jump2WeChat(this)
        })
    }

    override fun initData() {
        // A missing goods id falls back to 0 and is still requested.
        viewModel.getQRCode(intent.getLongExtra(GOODS_ID, 0))
    }
}
