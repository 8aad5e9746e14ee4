/*
 * Shows a paged, sortable product list for a category, topic, market or shop, chosen by the intent
 * extras that the companion openers write. Every load goes through search, which reads those
 * extras and the selected sort and asks CategoryViewModel for products. The productListLiveData
 * observer then replaces the list for a fresh load or appends for a load-more, and ends the
 * refresh or load-more indicator. The initial load, pull-to-refresh and sort taps pass restart as
 * true, while load-more passes false. Item child taps open a shop, the share popup or the
 * material-sharing screen.
 */
package com.lorlara.pxjs.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.CateProductAdapter
import com.lorlara.pxjs.module.home.adapter.CateSortAdapter
import com.lorlara.pxjs.module.home.adapter.SortCallback
import com.lorlara.pxjs.module.home.entity.CateSortUIEntity
import com.lorlara.pxjs.module.home.vm.CategoryViewModel
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.module.product.ui.ShareFriendActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ShareUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ProductListActivity : ViewModelActivity<CategoryViewModel>() {

    override fun statusTitleBar(): View? = findViewById<TitleBar>(R.id.titleCategory)

    /**
     * The provider is scoped to this activity and uses an application-backed factory, so the same
     * CategoryViewModel instance is returned across configuration changes.
     */
    override fun setViewModel(): CategoryViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .run {
                ViewModelProvider(this@ProductListActivity, this)
            }
            .get(CategoryViewModel::class.java)

    private val layoutResId = R.layout.activity_category_detail

    override fun getLayoutResId(): Int = layoutResId

    /**
     * Choosing a sort always searches with restart true, so the observer replaces the list instead
     * of appending to it.
     */
    private val sortAdapter = CateSortAdapter().apply {
        sortCallback = object : SortCallback {
            override fun sort(sort: CateSortUIEntity) {
                search(sort, true)
            }
        }
    }

    /**
     * Each load-more request reuses the currently selected sort with restart false, so the
     * observer appends the next page. sharePopupWindow is lazy, so referring to it here, before
     * its declaration, is fine.
     */
    private val productAdapter: CateProductAdapter = CateProductAdapter().apply {
        loadMoreModule?.run {
            isEnableLoadMore = true
        }
        loadMoreModule?.setOnLoadMoreListener {
            search(sortAdapter.getSelectSort(), false)
        }
        setOnItemChildClickListener { _, view, position ->
            val entity = data[position]
            when (view.id) {
                R.id.tvCateProductShopName -> {
                    // A shopId of zero or less is treated as having no shop, so tapping the name
                    // does nothing.
                    if (entity.shopId > 0) {
                        ShopActivity.open(this@ProductListActivity, entity.shopName, entity.shopId)
                    }
                }
                R.id.tvCateProductTagShareEarn -> {
                    // share
                    sharePopupWindow.run {
                        // A null or empty share earning is shown as "0.0".
                        setShareEarn(entity.shareEarn.let {
                            if (it.isNullOrEmpty()) {
                                "0.0"
                            } else {
                                it
                            }
                        })
                        productName = entity.goodsName
                        productPrice = entity.price
                        // The popup callbacks read index 0 of this list, which is the item's
                        // single image.
                        productImage = mutableListOf(entity.image)
                        goodsId = entity.id.toLong()
                        shareUrl = entity.shareUrl
                        showPopupWindow()
                    }
                }
                // Opens directly with the item's own content and images, defaulting to an empty
                // string and an empty array.
                R.id.tvCateProductTagMatter -> {
                    // 获取素材内容
                    ShareFriendActivity.open(this@ProductListActivity,
                            entity.shareContent ?: "",
                            entity.shareImages?.toTypedArray() ?: arrayOf())
                }
            }
        }
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCateSort).run {
            // Three columns fit the three sort entries in one row.
            layoutManager = GridLayoutManager(this@ProductListActivity, 3)
            adapter = sortAdapter
        }
        findViewById<RecyclerView>(R.id.rvCategory).run {
            layoutManager = LinearLayoutManager(this@ProductListActivity)
            adapter = productAdapter
        }
        productAdapter.setEmptyView(R.layout.layout_empty_data)
        val title = intent.getStringExtra(TITLE)
        findViewById<TitleBar>(R.id.titleCategory).setTitleTextContent(title)
        // The price entry is the only one built with the extra true flag.
        arrayOf(
                CateSortUIEntity(getString(R.string.composite), "weigh"),
                CateSortUIEntity(getString(R.string.sale), "sales_sum"),
                CateSortUIEntity(getString(R.string.price), "price", true)
        ).run {
            // Order matters: initData searches with index 0, so the composite "weigh" sort is the
            // initial one.
            sortAdapter.setNewData(toMutableList())
        }
        findViewById<SmartRefreshLayout>(R.id.refreshCategory).run {
            setOnRefreshListener {
                search(sortAdapter.getSelectSort(), true)
            }
        }
    }

    override fun initData() {
        // Relies on initUI having filled sortAdapter first; with an empty list, data[0] throws.
        search(sortAdapter.data[0], true)
    }

    override fun initViewModel() {
        viewModel.productListLiveData.observe(this, { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.run {
                        // Only a fresh load came from the refresh path, so only then is the
                        // refresh indicator ended.
                        if (!loadMore) findViewById<SmartRefreshLayout>(R.id.refreshCategory).finishRefresh()

                        if (loadMore) {
                            // hasMore true lets the adapter request another page; false calls
                            // loadMoreEnd, which stops further load-more requests.
                            if (hasMore) {
                                productAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                productAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        // A load-more page is appended; any other page replaces the current list,
                        // including after a sort change.
                        if (loadMore) {
                            productAdapter.addData(data)
                        } else {
                            productAdapter.setNewData(data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    // The view model's page number tells a failed load-more from a failed first
                    // load. For example, a failure at page 3 marks the load-more as failed, while
                    // a failure at page 1 ends the refresh as unsuccessful.
                    if (viewModel.page > 1) {
                        productAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshCategory).finishRefresh(false)
                    }
                }
            }
        })
        // Status handling runs for every response, but the sharing screen opens only on success
        // with non-null data.
        viewModel.shareInfoLiveData.observe(this, { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.data?.let { shareInfo ->
                    val desc = shareInfo.shareContent ?: ""
                    ShareFriendActivity.open(this@ProductListActivity, desc, shareInfo.shareImages.toTypedArray())
                }
            }
        })
    }

    /**
     * type 0 店铺/类目商品查询 1 集市商品查询 2 专题商品查询
     * 搜索商品通过search字段
     */
    private fun search(sort: CateSortUIEntity, restart: Boolean) {
        // Missing extras default to 0 and an empty search key. For example, categoryOpen sets
        // neither SHOP_ID nor TYPE, so both are sent as 0.
        viewModel.searchProduct(
                token = AccountManager.getToken(),
                shopId = intent.getIntExtra(SHOP_ID, 0),
                catId = intent.getIntExtra(CAT_ID, 0),
                shopCatId = intent.getIntExtra(SHOP_CAT_ID, 0),
                sort = sort.type,
                asc = sort.canSort && sort.sortAsc,
                type = intent.getIntExtra(TYPE, 0),
                searchKey = intent.getStringExtra(SEARCH) ?: "",
                restart = restart
        )
    }

    /**
     * The popup reports the chosen option as an int: 1 shares the link to friends, 2 opens the
     * poster screen, and any other value shares the link with the extra true flag.
     */
    private val sharePopupWindow: ProductSharePopupWindow by lazy {
        ProductSharePopupWindow(this) {
            when (it) {
                1 -> {
                    // 转发给好友
                    ShareUtils.shareUrl2Friends(this, ConfigManager.getProductShareContent()
                            ?: "", sharePopupWindow.productName,
                            sharePopupWindow.productImage[0], sharePopupWindow.shareUrl)
                }
                2 -> {
                    // 转发到朋友圈
                    if (sharePopupWindow.productImage.isNotEmpty()) {
                        ProductShareActivity.open(this, sharePopupWindow.goodsId,
                                sharePopupWindow.productImage.toTypedArray(),
                                sharePopupWindow.productName,
                                sharePopupWindow.productPrice)
                    } else {
                        toast(getString(R.string.empty_gallery))
                    }
                }
                else -> {
                    ShareUtils.shareUrl2Friends(this, ConfigManager.getProductShareContent()
                            ?: "", sharePopupWindow.productName,
                            sharePopupWindow.productImage[0], sharePopupWindow.shareUrl, true)
                }
            }
        }
    }

    /**
     * CAT_ID is shared by the category, topic and market openers; the shop opener uses SHOP_ID and
     * SHOP_CAT_ID.
     */
    companion object {
        private const val CAT_ID = "id"
        private const val TITLE = "title"
        private const val SHOP_ID = "shopId"
        private const val TYPE = "type"
        private const val SEARCH = "search"
        private const val SHOP_CAT_ID = "shopCatId"

        /**
         *  根据类目查询商品
         */
        fun categoryOpen(context: Context, title: String, catCd: Int) {
            // No TYPE is put here, so search sends type 0, the same type as a shop query.
            context.startActivity(Intent(context, ProductListActivity::class.java)
                    .putExtra(CAT_ID, catCd)
                    .putExtra(TITLE, title))
        }

        /**
         * 根据专题查询商品
         */
        fun topOpen(context: Context, title: String, catId: Int) {
            // TYPE 2 selects the topic query described in search's comment.
            context.startActivity(Intent(context, ProductListActivity::class.java)
                    .putExtra(CAT_ID, catId)
                    .putExtra(TITLE, title)
                    .putExtra(TYPE, 2))
        }

        /**
         * 根据集市查询商品
         */
        fun marketOpen(context: Context, title: String, catCd: Int) {
            // TYPE 1 selects the market query.
            context.startActivity(Intent(context, ProductListActivity::class.java)
                    .putExtra(CAT_ID, catCd)
                    .putExtra(TITLE, title)
                    .putExtra(TYPE, 1))
        }

        /**
         * 根据店铺查询商品
         */
        fun shopOpen(context: Context, title: String, shopId: Int, shopCatId: Int) {
            // Only the shop opener passes SHOP_ID and SHOP_CAT_ID; CAT_ID stays 0 in search.
            context.startActivity(Intent(context, ProductListActivity::class.java)
                    .putExtra(SHOP_ID, shopId)
                    .putExtra(TITLE, title)
                    .putExtra(TYPE, 0)
                    .putExtra(SHOP_CAT_ID, shopCatId))
        }
    }
}
