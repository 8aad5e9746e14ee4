/*
 * Shows one shop's page: a header with the shop's name, counts, follow button and a horizontal
 * category strip, above a two-column paged grid of the shop's products. The shop id and title
 * arrive as intent extras set by open. initUI builds the grid and header, initData starts the
 * shop-detail request and the first product request, and initViewModel renders the three LiveData
 * results. Header views are lateinit fields that createHeaderView assigns and the observers write,
 * so createHeaderView must run before any result is delivered. Follow state is kept in step across
 * the follow response, the category screen's result and the cached shop entity in shopLiveData.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.ShopAdapter
import com.lorlara.pxjs.module.home.adapter.ShopHomeCateAdapter
import com.lorlara.pxjs.module.home.entity.ShopEntity
import com.lorlara.pxjs.module.home.vm.ShopViewModel
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.ImageUtils

class ShopActivity : ViewModelActivity<ShopViewModel>() {

    override fun getLayoutResId(): Int =
            R.layout.activity_shop

    companion object {
        private const val SHOP_ID = "shopId"
        private const val TITLE = "title"

        /**
         * Starts the screen with the shopId and title extras. Every later read of shopId falls
         * back to 0 when the extra is absent.
         */
        fun open(context: Context, title: String, shopId: Int) {
            val intent = Intent(context, ShopActivity::class.java)
                .putExtra(SHOP_ID, shopId)
                .putExtra(TITLE, title)
            context.startActivity(intent)
        }
    }

    /**
     * Request code passed to ShopCategoryActivity. onActivityResult matches it to pick up follow
     * changes made on that screen.
     */
    private val requestRefresh = 1000

    /**
     * This and the next header views are assigned in createHeaderView, and reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var tvShopName: TextView
    private lateinit var tvShopGoodsCount: TextView
    private lateinit var tvShopFansCount: TextView
    private lateinit var tvShopCollect: TextView
    private lateinit var ivShopTop: ImageView
    private lateinit var rvShopCate: RecyclerView

    private val shopAdapter: ShopAdapter = ShopAdapter()
    /**
     * Besides the category items, this adapter holds the shopId that every product paging request
     * reads.
     */
    private val shopCateAdapter: ShopHomeCateAdapter = ShopHomeCateAdapter()

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleShop)
    }

    override fun setViewModel(): ShopViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(ShopViewModel::class.java)
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvShop).apply {
            val gridLayoutManager = GridLayoutManager(context, 2)
            gridLayoutManager.spanSizeLookup.isSpanIndexCacheEnabled = true
            layoutManager = gridLayoutManager
            // Gives both spacing arguments 10 dp, converted to pixels for this screen's density.
            addItemDecoration(GridItemDecoration(ScreenUtil.dip(this@ShopActivity, 10), ScreenUtil.dip(this@ShopActivity, 10)))
            adapter = shopAdapter
        }
        shopAdapter.apply {
            // Keeps the header visible while the empty view shows, so shop info still appears when
            // the shop has no products.
            headerWithEmptyEnable = true
            setHeaderView(createHeaderView())
            setEmptyView(R.layout.layout_empty_data)
            // Requests the next page for the same shop without the true argument that initData
            // passes. The response's loadMore flag decides whether rows are appended or replaced.
            loadMoreModule?.setOnLoadMoreListener {
                viewModel.searchProduct(shopCateAdapter.shopId)
            }
        }

        findViewById<TextView>(R.id.tvShopAllGoods).setOnClickListener {
            // Opens the full product list for this shop under a fixed title, with the last
            // argument passed as 0.
            ProductListActivity.shopOpen(this@ShopActivity, "全部商品", intent.getIntExtra(SHOP_ID, 0), 0)
        }

        findViewById<TextView>(R.id.tvShopAllCate).setOnClickListener {
            // Uses the cached shop detail, so the tap does nothing until shopDetail has delivered
            // a non-null entity.
            val shopEntity = viewModel.shopLiveData.value?.response?.data
            if (shopEntity != null) {
                ShopCategoryActivity.open(this, shopEntity, requestRefresh)
            }
        }

        findViewById<TitleBar>(R.id.titleShop).setTitleTextContent(intent.getStringExtra(TITLE))
    }

    override fun initData() {
        // The shopId must be set on the adapter before the searchProduct call below reads it back.
        shopCateAdapter.shopId = intent.getIntExtra(SHOP_ID, 0)
        viewModel.shopDetail(AccountManager.getToken(), intent.getIntExtra(SHOP_ID, 0))
        viewModel.searchProduct(shopCateAdapter.shopId, true)
    }

    override fun initViewModel() {
        viewModel.shopLiveData.observe(this, Observer {
            // Each emission goes to the base handler with its status and tip, but only SUCCESS
            // with non-null data changes the views here.
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val shopEntity = it.response?.data
                    if (shopEntity != null) {
                        findViewById<TitleBar>(R.id.titleShop).setTitleTextContent(shopEntity.shopName)
                        tvShopName.text = shopEntity.shopName
                        // Fills the sale_count format with goodsCount, and the next line fills
                        // fans_count with collectCount.
                        tvShopGoodsCount.text = String.format(getString(R.string.sale_count), shopEntity.goodsCount)
                        tvShopFansCount.text = String.format(getString(R.string.fans_count), shopEntity.collectCount)
                        tvShopCollect.isSelected = shopEntity.isCollect
                        tvShopCollect.text = getString(if (shopEntity.isCollect) R.string.followed else R.string.not_follow)
                        ImageUtils.loadCircleImage(this, ivShopTop, shopEntity.shopImg)
                        // Copies the categories into a new mutable list that the adapter takes as
                        // its data.
                        shopCateAdapter.setNewData(shopEntity.cat.toMutableList())
                    }
                }
                else -> {

                }
            }
        })

        viewModel.followLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response
                    if (response != null) {
                        tvShopCollect.isSelected = response.isFollow
                        tvShopCollect.text = getString(if (response.isFollow) R.string.followed else R.string.not_follow)
                        tvShopFansCount.text = String.format(getString(R.string.fans_count), response.followCount)

                        // The message follows the new state. When isFollow is false the toast says
                        // the follow was cancelled, otherwise it says followed.
                        toast(getString(if (!response.isFollow) R.string.followed_cancel else R.string.followed))
                    }
                }
                else -> {

                }
            }
        })

        viewModel.shopAllProductLiveData.observe(this, Observer {
            // Unlike the other two observers, this one skips handlerResponseStatus and handles
            // failure itself.
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response
                    if (response != null) {
                        if (response.loadMore) {
                            shopAdapter.addData(response.data)
                        } else {
                            shopAdapter.setNewData(response.data)
                        }
                        // hasMore decides whether paging stays open; loadMoreEnd stops further
                        // load-more callbacks for this list. It comes after setNewData, which
                        // resets the footer.
                        if (response.hasMore) {
                            shopAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            shopAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // Marks the load-more footer as failed so a later load-more attempt can be
                    // made.
                    shopAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {

                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles results that come back with RESULT_OK and the requestRefresh code. Anything
        // else leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                requestRefresh -> {
                    // A missing "data" extra, or one that is not a ShopEntity, yields null and
                    // nothing is updated.
                    val shopEntity = data?.getSerializableExtra("data") as? ShopEntity
                    if (shopEntity != null) {
                        tvShopCollect.isSelected = shopEntity.isCollect
                        tvShopCollect.text = getString(if (shopEntity.isCollect) R.string.followed else R.string.not_follow)
                        tvShopFansCount.text = String.format(getString(R.string.fans_count), shopEntity.collectCount)
                        // Writes the new state back into the cached entity, so the next tap on all
                        // categories passes the current follow state without refetching.
                        viewModel.shopLiveData.value?.response?.data?.apply {
                            isCollect = shopEntity.isCollect
                            collectCount = shopEntity.collectCount
                        }
                    }
                }
            }
        }
    }

    private fun createHeaderView(): View {
        // Inflated without a parent, and the adapter attaches it as its header.
        val headerView = layoutInflater.inflate(R.layout.item_shop_top, null)
        tvShopName = headerView.findViewById(R.id.tvShopName)
        tvShopGoodsCount = headerView.findViewById(R.id.tvShopGoodsCount)
        tvShopFansCount = headerView.findViewById(R.id.tvShopFansCount)
        tvShopCollect = headerView.findViewById(R.id.tvShopCollect)
        ivShopTop = headerView.findViewById(R.id.ivShopTop)
        rvShopCate = headerView.findViewById(R.id.rvShopCate)

        headerView.findViewById<View>(R.id.tvShopSearch).setOnClickListener {
            SearchActivity.shopOpen(this, intent.getIntExtra(SHOP_ID, 0).toLong())
        }

        tvShopCollect.setOnClickListener {
            // Passes the current selected state, which is true while followed. The button changes
            // only when followLiveData reports success.
            viewModel.followShop(AccountManager.getToken(), intent.getIntExtra(SHOP_ID, 0), tvShopCollect.isSelected)
        }

        // The category strip scrolls horizontally inside the header and shares shopCateAdapter
        // with the paging requests.
        rvShopCate.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvShopCate.adapter = shopCateAdapter

        return headerView
    }
}
