/*
 * Runs a product search screen that switches between a horizontal list of past search keys and a
 * paged, pull-to-refresh list of results. Taps on the history list, the search button, the
 * keyboard search action and the refresh gesture all call the view model's searchProduct. Results
 * come back through productListLiveData, whose observer picks the visible panel and settles the
 * refresh or load-more indicator. The refresh flag is shared by the search paths and the text
 * watcher, so clearing the box reloads the history once after a fresh search. Launch extras set by
 * the companion openers are passed to the view model in initViewModel to scope the searches.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.CateProductAdapter
import com.lorlara.pxjs.module.home.adapter.SearchHistoryAdapter
import com.lorlara.pxjs.module.home.popup.ConfirmDeletePopupWindow
import com.lorlara.pxjs.module.home.vm.SearchViewModel
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.module.product.ui.ShareFriendActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ShareUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import razerdp.util.KeyboardUtils

/**
 * 综合搜索
 */
class SearchActivity : ViewModelActivity<SearchViewModel>() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_search
    }

    /**
     * Holds past search keys and is replaced wholesale each time historyLiveData emits.
     */
    private val historyAdapter = SearchHistoryAdapter()
    /**
     * Result list whose load-more module drives paging; it shows the empty view set in initUI when
     * it has no data.
     */
    private val searchAdapter = CateProductAdapter()
    /**
     * True after a fresh search was issued and the history has not been reloaded since; the text
     * watcher reads it and clears it.
     */
    private var refresh = false

    /**
     * Builds the view model through an AndroidViewModelFactory on the application, so the instance
     * lives in this activity's ViewModel store and survives configuration changes.
     */
    override fun setViewModel(): SearchViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            SearchViewModel::class.java
        )
    }

    /**
     * Hands the base class the title bar view.
     */
    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleSearch)
    }

    /**
     * Runs during construction, so these listeners look up views, the view model and the lazy
     * popups only when they fire; sharePopupWindow is declared further down, but its delegate
     * exists by the time any click arrives.
     */
    init {
        this.historyAdapter.setOnItemClickListener { baseAdapter, clickedView, i ->
            val history = this.historyAdapter.data[i]
            val searchKey = history.searchKey
            // Fills the box with the tapped key; setSelection with the key's length puts the
            // cursor after the last character, for example index 5 for a five-character key.
            findViewById<ClearEditText>(R.id.etSearch).setText(searchKey)
            findViewById<ClearEditText>(R.id.etSearch).setSelection(searchKey.length)
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(findViewById<ClearEditText>(R.id.etSearch))
            }
            // A history tap searches like the search button, as a fresh search that also sets the
            // refresh flag.
            this.viewModel.searchProduct(searchKey, true)
            refresh = true
        }
        // Requests the next page with the current box text and leaves out the second argument that
        // fresh searches pass as true.
        this.searchAdapter.loadMoreModule?.setOnLoadMoreListener {
            this.viewModel.searchProduct(this.findViewById<ClearEditText>(R.id.etSearch).text.toString())
        }
        this.searchAdapter.setOnItemChildClickListener { baseAdapter, view, position ->
            val data = this.searchAdapter.data[position]
            when (view.id) {
                R.id.tvCateProductShopName -> {
                    // Opens the shop only for positive ids; an id of 0 or below does nothing.
                    if (data.shopId > 0) {
                        ShopActivity.open(this, data.shopName, data.shopId)
                    }
                }
                R.id.tvCateProductTagShareEarn -> {
                    // Stores the item's fields on the popup so its share callback can read them
                    // later; a null or empty share-earn value shows as "0.0".
                    sharePopupWindow.setShareEarn(
                        if (data.shareEarn.isNullOrEmpty()) "0.0" else data.shareEarn)
                    sharePopupWindow.productName = data.goodsName
                    sharePopupWindow.productPrice = data.price
                    // Wraps the single item image in a list, so productImage has exactly one entry
                    // here, which the share callback reads at index 0.
                    sharePopupWindow.productImage = mutableListOf(data.image)
                    sharePopupWindow.goodsId = data.id.toLong()
                    sharePopupWindow.shareUrl = data.shareUrl
                    sharePopupWindow.showPopupWindow()
                }
                R.id.tvCateProductTagMatter -> {
                    // A null share text becomes an empty string and null images become an empty
                    // array.
                    ShareFriendActivity.open(
                        this,
                        data.shareContent ?: "",
                        data.shareImages?.toTypedArray() ?: arrayOf()
                    )
                }
            }
        }
    }

    private val deletePopupWindow by lazy {
        // Confirming the popup asks the view model to clear the stored search keys.
        ConfirmDeletePopupWindow(this) { this.viewModel.cleanSearchKey() }
    }

    private val sharePopupWindow: ProductSharePopupWindow by lazy {
        // The callback gets a choice code: 1 shares the product link, 2 opens the poster screen,
        // and any other code makes the same link share with an extra true argument.
        ProductSharePopupWindow(this) {
            when (it) {
                1 -> ShareUtils.shareUrl2Friends(
                    this,
                    ConfigManager.getProductShareContent() ?: "",
                    this.sharePopupWindow.productName,
                    this.sharePopupWindow.productImage[0],
                    this.sharePopupWindow.shareUrl
                )
                2 -> {
                    // With no images, the poster screen is not opened and only a toast is shown.
                    if (this.sharePopupWindow.productImage.isEmpty())
                        toast(getString(R.string.empty_gallery))
                    else
                        ProductShareActivity.open(
                            this,
                            this.sharePopupWindow.goodsId,
                            this.sharePopupWindow.productImage.toTypedArray(),
                            this.sharePopupWindow.productName,
                            this.sharePopupWindow.productPrice
                        )
                }
                else -> ShareUtils.shareUrl2Friends(
                    this,
                    ConfigManager.getProductShareContent() ?: "",
                    this.sharePopupWindow.productName,
                    this.sharePopupWindow.productImage[0],
                    this.sharePopupWindow.shareUrl, true
                )
            }
        }
    }

    override fun initUI() {
        findViewById<ImageView>(R.id.ivSearchClear).setOnClickListener {
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(findViewById<ClearEditText>(R.id.etSearch))
            }
            // Hides the keyboard before the confirm popup appears.
            this.deletePopupWindow.showPopupWindow()
        }
        findViewById<RecyclerView>(R.id.rvHistory).apply {
            layoutManager = LinearLayoutManager(
                context, RecyclerView.HORIZONTAL, false
            )
            adapter = this@SearchActivity.historyAdapter
        }

        findViewById<RecyclerView>(R.id.rvSearch).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SearchActivity.searchAdapter
        }

        // The adapter shows this view whenever the result list is empty.
        searchAdapter.setEmptyView(
            layoutInflater.inflate(R.layout.layout_empty_data, null).apply {
                findViewById<TextView>(R.id.tvEmpty).apply {
                    text = getString(R.string.search_empty_hint)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_search_empty)
                    // setCompoundDrawablesRelative draws with the drawable's own bounds, which
                    // start at zero size, so they are set to the intrinsic size here or the icon
                    // would not show.
                    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    // Puts the icon in the top slot, above the hint text.
                    setCompoundDrawablesRelative(null, drawable, null, null)
                }
            }
        )

        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(findViewById<ClearEditText>(R.id.etSearch))
            }
            findViewById<ClearEditText>(R.id.etSearch).apply {
                // With an empty box the button does nothing: no request is made and the flag stays
                // as it is.
                if (!text.isNullOrEmpty()) {
                    viewModel.searchProduct(text.toString(), true)
                    refresh = true
                }
            }
        }
        findViewById<ClearEditText>(R.id.etSearch).apply {
            // The keyboard Search key goes through the button's click path, so both use the same
            // empty check; returning true consumes the action, and any other action returns false
            // for default handling.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    findViewById<TextView>(R.id.tvSearch).performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
        this.findViewById<ClearEditText>(R.id.etSearch)
            .addTextChangedListener(TextWatcherWrapper { editable ->
                if (editable.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.viewHistory).visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.refreshSearch).visibility = View.GONE
                    if (refresh) {
                        this.viewModel.getSearchKey()
                        refresh = false
                    }
                }
            })

        this.findViewById<SmartRefreshLayout>(R.id.refreshSearch)
            .setOnRefreshListener {
                // Issues a fresh search with the current text; unlike the search button, it does
                // not check for empty text.
                this.viewModel.searchProduct(this.findViewById<ClearEditText>(R.id.etSearch).text.toString(), true)
            }
    }

    override fun initViewModel() {

        // Missing extras read as 0 and each opener sets only some keys, so topOpen, for example,
        // leaves every id at 0 with type 2.
        this.viewModel.setCatId(this.intent.getLongExtra(CAT_ID, 0L))
        this.viewModel.setShopCatId(this.intent.getLongExtra(SHOP_CAT_ID, 0L))
        this.viewModel.setShopId(this.intent.getLongExtra(SHOP_ID, 0L))
        this.viewModel.setType(this.intent.getIntExtra(TYPE, 0))

        this.viewModel.productListLiveData.observe(this, {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response
                    if (response != null) {
                        // Any successful response with a body hides the history and shows the
                        // results; a null body changes nothing.
                        findViewById<LinearLayout>(R.id.viewHistory).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.refreshSearch).visibility =
                            View.VISIBLE
                        // Settles the indicator that started the request: a fresh load ends the
                        // pull refresh, and a page load either re-arms load-more when hasMore is
                        // true or marks the end.
                        if (!response.loadMore) findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishRefresh()
                        else if (response.hasMore) this.searchAdapter.loadMoreModule?.loadMoreComplete()
                        else this.searchAdapter.loadMoreModule?.loadMoreEnd()
                        // Pages are appended; fresh loads replace the whole list.
                        if (response.loadMore) this.searchAdapter.addData(response.data)
                        else this.searchAdapter.setNewData(response.data)
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // Uses the view model's page to tell which indicator failed: a page above 1
                    // fails load-more, for example page 3, while page 1 or below ends the refresh
                    // as failed.
                    if (this.viewModel.page > 1) this.searchAdapter.loadMoreModule?.loadMoreFail()
                    else findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishRefresh(false)
                }
            }
        })

        this.viewModel.historyLiveData.observe(this, {
            // Copies the emitted keys into a new mutable list before handing it to the adapter.
            this.historyAdapter.setNewData(it.toMutableList())
        })

        this.viewModel.shareInfoLiveData.observe(this, {
            // Lets the base class react to the status first; on success with non-null data it
            // opens the friend share screen, and otherwise nothing else happens.
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response
                    if (response != null) {
                        val data = response.data
                        if (data != null) {
                            ShareFriendActivity.open(
                                this, data.shareContent ?: "", data.shareImages.toTypedArray()
                            )
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        // Requests the stored search keys at start; they reach the history list through
        // historyLiveData.
        this.viewModel.getSearchKey()
    }

    companion object {
        /**
         * Intent extra keys; the category id is stored under "id".
         */
        private const val CAT_ID = "id"

        private const val SHOP_ID = "shopId"

        private const val TYPE = "type"

        private const val SHOP_CAT_ID = "shopCatId"

        /**
         * @desc 首页开启
         */
        fun homeOpen(activity: Activity, catId: Long) {
            // Sets only the category id, so type stays 0 in initViewModel.
            activity.startActivity(
                Intent(activity, SearchActivity::class.java)
                    .putExtra(CAT_ID, catId)
            )
        }

        /**
         * @desc 今日爆款开启
         */
        fun topOpen(activity: Activity) {
            // Sets only type 2, so every id defaults to 0.
            activity.startActivity(
                Intent(activity, SearchActivity::class.java).putExtra(TYPE, 2)
            )
        }

        /**
         * @desc 集市开启
         */
        fun marketOpen(activity: Activity, catId: Long) {
            // Sets type 1 together with the category id.
            activity.startActivity(
                Intent(activity, SearchActivity::class.java)
                    .putExtra(TYPE, 1).putExtra(CAT_ID, catId)
            )
        }

        /**
         * @desc 店铺开启
         */
        fun shopOpen(activity: Activity, shopId: Long) {
            // Sets only the shop id.
            activity.startActivity(
                Intent(activity, SearchActivity::class.java)
                    .putExtra(SHOP_ID, shopId)
            )
        }

        /**
         * @desc 网上商城开启
         */
        fun mallOpen(activity: Activity, catId: Long) {
            // Builds the same intent as homeOpen, with only the category id.
            activity.startActivity(
                Intent(activity, SearchActivity::class.java).putExtra(CAT_ID, catId)
            )
        }
    }
}
