/*
 * A picker screen that lets the user choose a product and hands it back to the calling activity as
 * a result. It shows two stacked lists: a default product list requested when the screen starts,
 * and a search list that appears when a search returns and hides when the search box is cleared.
 * Both lists ask the shared FindViewModel for pages using the account token. Two LiveData
 * observers then either replace or append each list's data and set its load-more state. Tapping an
 * item finishes the screen with RESULT_OK, putting the chosen item under the "data" extra.
 */
package com.lorlara.pxjs.module.find.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.AssociateProductAdapter
import com.lorlara.pxjs.module.find.entity.AssociateProductEntity
import com.lorlara.pxjs.module.find.vm.FindViewModel
import com.lorlara.pxjs.utils.TextWatcherWrapper
import kotlinx.android.synthetic.main.activity_find_article_product.*

class FindArticleProductActivity : ViewModelActivity<FindViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_find_article_product

    // The view model is scoped to this activity, so both adapters, both observers and initData all
    // talk to one instance.
    override fun setViewModel(): FindViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(FindViewModel::class.java)

    override fun statusTitleBar(): View = titlePublishProduct

    companion object {
        /**
         * The caller must handle onActivityResult with the same requestCode and read the selected
         * entity from the "data" extra.
         */
        fun selectProduct(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, FindArticleProductActivity::class.java),
                requestCode
            )
        }
    }

    private val productAdapter = AssociateProductAdapter().apply {
        // Load-more calls pass only the token and no page number, so the paging position has to be
        // tracked inside the view model.
        loadMoreModule?.isEnableLoadMore = true
        // This lets load-more fire even when the first page is too short to fill the screen.
        loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        loadMoreModule?.setOnLoadMoreListener { getViewModel().associateProductList(AccountManager.getToken()) }
        setOnItemClickListener { _, _, position ->
            // Only product entries are passed back as the result
            if ((data[position] as AssociateProductEntity).itemType == AssociateProductEntity.TYPE_PRODUCT) {
                // The activity's own launch intent is reused as the result intent, so any extras
                // the caller sent come back too.
                intent.putExtra("data", data[position])
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private val searchProductAdapter = AssociateProductAdapter().apply {
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        loadMoreModule?.setOnLoadMoreListener {
            // Each next page reads the search box at scroll time, so editing the text without
            // pressing search changes the query of later pages.
            getViewModel().searchAssociateProduct(
                AccountManager.getToken(),
                etArticlePublishSearch.text?.toString() ?: ""
            )
        }
        setOnItemClickListener { _, _, position ->
            intent.putExtra("data", data[position])
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initUI() {

        tvArticlePublishSearch.setOnClickListener {
            // This call passes an extra true that the load-more call above leaves out, which marks
            // it as a new search rather than a next page.
            getViewModel().searchAssociateProduct(
                AccountManager.getToken(),
                etArticlePublishSearch.text?.toString() ?: "",
                true
            )
        }
        etArticlePublishSearch.addTextChangedListener(TextWatcherWrapper {
            // Clearing the box only hides the search list, which reveals the default list again.
            // The search list reappears only after the next successful search response.
            if (it.isNullOrBlank()) {
                rvArticlePublishSearch.visibility = View.GONE
            }
        })
        rvArticlePublishProduct.apply {
            layoutManager = LinearLayoutManager(this@FindArticleProductActivity)
            adapter = productAdapter
            productAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        rvArticlePublishSearch.apply {
            layoutManager = LinearLayoutManager(this@FindArticleProductActivity)
            adapter = searchProductAdapter
            searchProductAdapter.setEmptyView(R.layout.layout_empty_data)
        }
    }

    override fun initData() {
        // Only the first page is requested here; later pages come from the load-more listener.
        getViewModel().associateProductList(AccountManager.getToken())
    }

    override fun initViewModel() {
        getViewModel().productListLiveData.observe(this, {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response
                    if (response != null) {
                        // When isLoadMore is false the response is a fresh first page and replaces
                        // the list; otherwise it is appended below the rows already shown.
                        if (response.isLoadMore) {
                            productAdapter.addData(response.data)
                        } else {
                            productAdapter.setNewData(response.data)
                        }
                        // When hasMore is false, loadMoreEnd stops any further page requests for
                        // this list.
                        if (response.hasMore) {
                            productAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            productAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // The list is marked as failed rather than ended, so paging is not shut off
                    // after an error.
                    productAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {
                }
            }
        })
        getViewModel().searchProductLiveData.observe(this, {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = it.response
                    if (response != null) {
                        // The search list is made visible only on a successful, non-null response;
                        // a failure leaves its visibility unchanged.
                        rvArticlePublishSearch.visibility = View.VISIBLE
                        if (response.isLoadMore) {
                            searchProductAdapter.addData(response.data)
                        } else {
                            searchProductAdapter.setNewData(response.data)
                        }
                        if (response.hasMore) {
                            searchProductAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            searchProductAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    searchProductAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {
                }
            }
        })
    }
}
