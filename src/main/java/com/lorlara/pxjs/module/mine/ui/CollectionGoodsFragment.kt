/*
 * Shows one paged list of the user's collected items, either goods or shops, and is picked through
 * newInstance, whose type argument initViewModel copies into the fragment's own
 * CollectionViewModel. Every later branch reads viewModel.type to choose between the two adapters,
 * so only one adapter is ever attached. A pull-to-refresh or initData reloads from the first page,
 * and the adapter's load-more listener fetches further pages. Both kinds of result come back
 * through collectionLiveData, which either replaces or appends the rows. The public edit, check
 * and cancel methods act on the same active adapter, and a successful cancel triggers a fresh
 * first-page reload.
 */
package com.lorlara.pxjs.module.mine.ui

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.CollectionGoodsAdapter
import com.lorlara.pxjs.module.mine.adapter.CollectionShopAdapter
import com.lorlara.pxjs.module.mine.entity.CollectionEntity
import com.lorlara.pxjs.module.mine.vm.CollectionViewModel
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.module.product.ui.ShareFriendActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ShareUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CollectionGoodsFragment : ViewModelFragment<CollectionViewModel>() {

    companion object {
        /**
         * Type values stored in the arguments and compared against viewModel.type throughout.
         */
        val TYPE_GOODS = "goods"
        val TYPE_SHOPS = "shops"
        /**
         * Bundle key that newInstance writes and initViewModel reads back.
         */
        private const val TYPE = "type"

        /**
         * The type travels in arguments, so it is still there when the fragment is recreated.
         * initViewModel falls back to TYPE_GOODS when the key is absent.
         */
        fun newInstance(type: String): CollectionGoodsFragment {
            return CollectionGoodsFragment().apply {
                arguments = bundleOf(TYPE to type)
            }
        }
    }

    override fun setViewModel(): CollectionViewModel {

        // The provider is scoped to this fragment, so two instances, such as a goods tab and a
        // shops tab, each hold their own type, page and edit state.
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(
            CollectionViewModel::class.java
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_collection
    }

    /**
     * The check callback posts the list type together with the new check status, so subscribers
     * can tell which list changed.
     */
    private val goodsAdapter: CollectionGoodsAdapter =
        CollectionGoodsAdapter { checkStatus: CheckStatusEntity ->
            RxBus.post(
                CollectStatusChangeEvent(
                    viewModel.type,
                    checkStatus
                )
            )
        }.apply {
            loadMoreModule?.isEnableLoadMore = true
            loadMoreModule?.setOnLoadMoreListener {
                // Calls collectionList without the true flag that refreshes pass, so the response
                // comes back with loadMore set and is appended.
                viewModel.collectionList(AccountManager.token)
            }
            setOnItemChildClickListener { _, view, position ->
                val goods = (data[position] as CollectionEntity).goods
                goods?.let {
                    when (view.id) {
                        R.id.tvCollectionTagShareEarn -> {
                            sharePopupWindow.apply {
                                // An empty earning string is shown as "0.0" rather than blank.
                                setShareEarn(when (it.shareEarn.isEmpty()) {
                                    true -> "0.0"
                                    else -> it.shareEarn
                                })
                                productName = it.goodsName
                                productPrice = it.price
                                // Only the single list image is passed, so productImage[0] in the
                                // popup callback refers to it.
                                productImage = mutableListOf(it.image)
                                goodsId = it.id
                                // A null share URL is replaced by an empty string.
                                shareUrl = it.shareUrl ?: ""
                            }.showPopupWindow()
                        }
                        R.id.tvCollectionTagMatter -> {
                            // The image list is spread into the vararg parameter.
                            ShareFriendActivity.open(
                                requireActivity(),
                                it.shareContent,
                                *(it.shareImages.toTypedArray())
                            )
                        }
                    }
                }
            }
        }

    private val shopAdapter =
        CollectionShopAdapter { checkStatus: CheckStatusEntity ->
            RxBus.post(
                CollectStatusChangeEvent(
                    viewModel.type,
                    checkStatus
                )
            )
        }.apply {
            loadMoreModule?.setOnLoadMoreListener {
                viewModel.collectionList(AccountManager.token)
            }
        }

    /**
     * The popup is built lazily on first click because it needs requireContext(). Its callback
     * reads back the fields set in the share-earn branch above. A value of 1 shares the URL, 2
     * opens the poster screen, and any other value shares the URL with the extra true flag.
     */
    private val sharePopupWindow: ProductSharePopupWindow by lazy {
        ProductSharePopupWindow(requireContext()) {
            if (it == 1) {
                ShareUtils.shareUrl2Friends(
                    requireActivity(),
                    ConfigManager.getProductShareContent() ?: "",
                    sharePopupWindow.productName,
                    sharePopupWindow.productImage[0],
                    sharePopupWindow.shareUrl
                )
            } else if (it == 2) {
                // Guards the poster path: with no images, a toast is shown instead of opening the
                // screen.
                if (sharePopupWindow.productImage.isNotEmpty()) {
                    ProductShareActivity.open(
                        requireActivity(),
                        sharePopupWindow.goodsId,
                        sharePopupWindow.productImage.toTypedArray(),
                        sharePopupWindow.productName,
                        sharePopupWindow.productPrice
                    )
                } else {
                    toast(getString(R.string.empty_gallery))
                }
            } else {
                ShareUtils.shareUrl2Friends(
                    requireActivity(),
                    ConfigManager.getProductShareContent() ?: "",
                    sharePopupWindow.productName,
                    sharePopupWindow.productImage[0],
                    sharePopupWindow.shareUrl,
                    true
                )
            }
        }
    }

    override fun initUI() {
        // initUI relies on initViewModel having already set viewModel.type, because the adapter
        // choice reads it.
        requireView().findViewById<RecyclerView>(R.id.rvCollection).apply {
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(requireContext())
            adapter = when (viewModel.type) {
                TYPE_GOODS -> goodsAdapter
                else -> shopAdapter
            }
        }

        if (viewModel.type == TYPE_GOODS) {
            goodsAdapter.setEmptyView(R.layout.layout_empty_data)
        } else {
            shopAdapter.setEmptyView(R.layout.layout_empty_data)
        }

        // A pull reloads the first page and, only when hosted by CollectionActivity, asks it to
        // refresh its title and bottom bar.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
            .setOnRefreshListener {
                initData()
                (activity as? CollectionActivity)?.refreshTitleAndBottom(this)
            }
    }

    override fun initViewModel() {
        viewModel.type = arguments?.getString(TYPE) ?: TYPE_GOODS
        // Edit mode is pushed only into the adapter that matches the current type.
        viewModel.editMode.observe(viewLifecycleOwner, { edit ->
            if (viewModel.type == TYPE_GOODS) {
                goodsAdapter.editMode = edit
            } else {
                shopAdapter.editMode = edit
            }
        })

        // After the status is handled, a successful cancellation reloads from page one so removed
        // rows disappear.
        viewModel.cancelCollectionLiveData.observe(viewLifecycleOwner, { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                viewModel.collectionList(AccountManager.token, true)
            }
        })

        // Example: a page-2 response with loadMore true and hasMore false calls loadMoreEnd and
        // appends its rows. A refresh response with loadMore false finishes the pull and replaces
        // all rows. The goods and shops branches are identical apart from the adapter.
        viewModel.collectionLiveData.observe(viewLifecycleOwner, { newResponse ->
            when (newResponse.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    newResponse.response?.let {
                        if (viewModel.type == TYPE_GOODS) {
                            if (!it.loadMore) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                                    .finishRefresh()
                            } else {
                                if (it.hasMore) {
                                    goodsAdapter.loadMoreModule?.loadMoreComplete()
                                } else {
                                    goodsAdapter.loadMoreModule?.loadMoreEnd()
                                }
                            }
                            if (it.loadMore) {
                                goodsAdapter.addData(it.data)
                            } else {
                                goodsAdapter.setNewData(it.data)
                            }

                        } else {
                            if (!it.loadMore) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                                    .finishRefresh()
                            } else {
                                if (it.hasMore) {
                                    shopAdapter.loadMoreModule?.loadMoreComplete()
                                } else {
                                    shopAdapter.loadMoreModule?.loadMoreEnd()
                                }
                            }
                            if (it.loadMore) {
                                shopAdapter.addData(it.data)
                            } else {
                                shopAdapter.setNewData(it.data)
                            }
                        }
                    }
                }
                // Failures are routed by page: at page 1 or below the pull-to-refresh is finished
                // as failed. Otherwise the active adapter's load-more is marked failed.
                HttpResponseStatus.Status.FAILURE -> {
                    newResponse.exception?.printStackTrace()
                    toast(newResponse.statusTip)
                    if (viewModel.page <= 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                            .finishRefresh(false)
                    } else {
                        if (viewModel.type == TYPE_GOODS) {
                            goodsAdapter.loadMoreModule?.loadMoreFail()
                        } else {
                            shopAdapter.loadMoreModule?.loadMoreFail()
                        }
                    }
                }
                else -> {}
            }
        })

    }

    /**
     * Serves both the first load and pull-to-refresh, and always leaves edit mode off.
     */
    override fun initData() {
        viewModel.collectionList(AccountManager.token, true)
        viewModel.editMode.value = false
    }

    /**
     * Forwards to the active adapter with true as the first argument and the requested checked
     * state as the second.
     */
    fun checkAll(checkAll: Boolean) {
        if (viewModel.type == TYPE_GOODS) {
            goodsAdapter.refreshCheckStatus(true, checkAll)
        } else {
            shopAdapter.refreshCheckStatus(true, checkAll)
        }
    }

    fun toggleEditMode() {
        // A null or true value becomes false, and only false becomes true.
        viewModel.editMode.value = viewModel.editMode.value == false
        if (viewModel.type == TYPE_GOODS) {
            // Load-more is disabled while editing and re-enabled when leaving edit mode.
            goodsAdapter.loadMoreModule?.isEnableLoadMore = viewModel.editMode.value == false
        } else {
            shopAdapter.loadMoreModule?.isEnableLoadMore = viewModel.editMode.value == false
        }
    }

    /**
     * A null edit value counts as not editing.
     */
    val isEditMode: Boolean
        get() = (viewModel.editMode.value ?: false)

    /**
     * Reads the live check status from whichever adapter is active.
     */
    val checkStatus: CheckStatusEntity
        get() {
            return if (viewModel.type == TYPE_GOODS) {
                goodsAdapter.checkStatus
            } else {
                shopAdapter.checkStatus
            }
        }

    /**
     * Sends the checked ids of the active adapter. The outcome arrives through
     * cancelCollectionLiveData.
     */
    fun cancelCollect() {
        viewModel.cancelCollection(
            AccountManager.token,
            when (viewModel.type == TYPE_GOODS) {
                true -> goodsAdapter.getCheckedGoodsId()
                else -> shopAdapter.getCheckedShopsId()
            }
        )
    }
}
