/*
 * Shows a shop's header (name, goods and fans counts, follow state, image) above a two-column grid
 * of its categories, and lets the user follow or unfollow the shop or open a search limited to it.
 * The shop arrives as a Serializable extra from open() and is stored on ShopViewModel in
 * initViewModel. The lazy adapter, initUI and initData all read it from there. Follow responses
 * rewrite the header, and finish hands the shop back to the caller with RESULT_OK.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.ShopCateAdapter
import com.lorlara.pxjs.module.home.entity.ShopEntity
import com.lorlara.pxjs.module.home.vm.ShopViewModel
import com.lorlara.pxjs.utils.ImageUtils
import kotlinx.android.synthetic.main.activity_shop_category.*

class ShopCategoryActivity : ViewModelActivity<ShopViewModel>() {

    companion object {
        private const val SHOP = "shop"

        /**
         * The caller gets the result in onActivityResult under the same requestCode, with the shop
         * under the "data" extra.
         */
        fun open(activity: Activity, shop: ShopEntity, requestCode: Int) {
            val intent = Intent(activity, ShopCategoryActivity::class.java).putExtra(SHOP, shop)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var refresh = false
    override fun getLayoutResId() = R.layout.activity_shop_category

    // Name and id are captured once, on first access, so the shop must already be set by then;
    // otherwise the adapter keeps an empty name and id 0.
    private val cateAdapter: ShopCateAdapter by lazy {
        ShopCateAdapter(viewModel.shop?.shopName ?: "", (viewModel.shop?.id ?: 0).toLong())
    }

    override fun setViewModel(): ShopViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(ShopViewModel::class.java)
    }

    override fun statusTitleBar(): View? {
        return titleShopCate
    }

    override fun initViewModel() {
        // The cast expects the extra written by open().
        viewModel.shop = intent.getSerializableExtra(SHOP) as ShopEntity
        viewModel.followLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if(response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.let {
                    // The label and selected state follow the server's isFollow value, not the
                    // state the user tapped.
                    tvShopCollect.isSelected = it.isFollow
                    tvShopCollect.text = getString(if(it.isFollow) R.string.followed else R.string.not_follow)
                    tvShopFansCount.text = String.format(getString(R.string.fans_count),it.followCount)
                    toast(getString(if(it.isFollow) R.string.followed else R.string.followed_cancel))
                    refresh = true
                }
            }
        })
    }

    override fun initUI() {
        rvShopCate.layoutManager = GridLayoutManager(this, 2)
        rvShopCate.adapter = cateAdapter
        cateAdapter.setEmptyView(R.layout.layout_empty_data)
        tvShopCollect.setOnClickListener {
            viewModel.shop?.let {
                // The current selected state is sent, so the request carries whether the shop is
                // followed at the moment of the tap.
                viewModel.followShop(AccountManager.token,it.id,tvShopCollect.isSelected)
            }
        }

        tvShopTopSearch.setOnClickListener {
            viewModel.shop?.let {
                SearchActivity.shopOpen(this, it.id.toLong())
            }
        }
    }

    override fun initData() {
        viewModel.shop?.let {
            tvShopName.text = it.shopName
            tvShopGoodsCount.text = String.format(getString(R.string.sale_count),  it.goodsCount)
            // The first fans count comes from collectCount; after a follow it is replaced by
            // followCount from the response.
            tvShopFansCount.text =  String.format(getString(R.string.fans_count), it.collectCount)
            tvShopCollect.isSelected = it.isCollect
            tvShopCollect.text = getString(if(it.isCollect) R.string.followed else R.string.not_follow)
            ImageUtils.loadCircleImage(this, ivShopTop, it.shopImg)
        }

        // Only attach an observer when the live data has none yet
        viewModel.shopCate(viewModel.shop?.id ?: 0).takeUnless { it.hasObservers() }?.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if(response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.let {
                    // as? checks only that data is a MutableList, since the element type is erased
                    // at runtime; any other type yields null.
                    cateAdapter.setNewData(it.data as? MutableList<BaseNode>?)
                }
            }
        })
    }

    override fun finish() {
        // The incoming intent is reused, so the result also still carries the original "shop"
        // extra.
        intent.putExtra("data", viewModel.shop)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
