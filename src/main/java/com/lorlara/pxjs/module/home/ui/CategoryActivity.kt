/*
 * Shows a two-pane category browser: a vertical list of top-level categories on the left, and a
 * three-column grid of the selected category's child nodes on the right under an image header.
 * initData asks the view model to load every category, and the observer in initViewModel fills the
 * left list and shows the first category's children and image. Clicking a left item swaps the grid
 * data, scrolls the grid to the top and reloads the header image. Clicking the header opens the
 * target of the selected category. secondHeaderView exists only after createHeaderView runs from
 * initUI, so data and clicks must not arrive before that.
 */
package com.lorlara.pxjs.module.home.ui

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.CategoryAllLeftAdapter
import com.lorlara.pxjs.module.home.adapter.CategoryAllRightAdapter
import com.lorlara.pxjs.module.home.adapter.CategoryItemCallback
import com.lorlara.pxjs.module.home.entity.CategoryTopEntity
import com.lorlara.pxjs.module.home.vm.CategoryViewModel
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.typeJump

class CategoryActivity : ViewModelActivity<CategoryViewModel>() {
    override fun setViewModel(): CategoryViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(CategoryViewModel::class.java)

    override fun statusTitleBar(): View? = findViewById<TitleBar>(R.id.titleCategoryAll)

    private val layoutResId = R.layout.activity_category
    override fun getLayoutResId(): Int = layoutResId

    /**
     * The callback uses rightAdapter, which is declared further down. That works because the
     * callback runs only on a click, after every property has been initialised.
     */
    private val leftAdapter = CategoryAllLeftAdapter().apply {
        itemClickCallback = object : CategoryItemCallback {
            override fun leftClick(item: CategoryTopEntity) {
                // The cast is unchecked. A null child list passes null, and the grid then falls
                // back to its empty view.
                rightAdapter.setNewData(item.child as? MutableList<BaseNode>)
                findViewById<RecyclerView>(R.id.rvCateRight).scrollToPosition(0)
                ImageUtils.loadRoundCornerImage(this@CategoryActivity, secondHeaderView, item.image)
            }
        }
    }

    private val rightAdapter = CategoryAllRightAdapter().apply {
        // Keeps the header image visible when a category has no children and the empty view is
        // showing.
        headerWithEmptyEnable = true
    }

    /**
     * Assigned only in createHeaderView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var secondHeaderView: ImageView

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCateLeft).apply {
            layoutManager = LinearLayoutManager(this@CategoryActivity)
            adapter = leftAdapter
        }

        findViewById<RecyclerView>(R.id.rvCateRight).apply {
            layoutManager = GridLayoutManager(this@CategoryActivity, 3)
            adapter = rightAdapter
        }

        rightAdapter.apply {
            // The header must be set here, because inflating it is what assigns secondHeaderView
            // for the observer and the click callback.
            setHeaderView(createHeaderView())
            setEmptyView(R.layout.layout_empty_data)
        }
    }

    override fun initViewModel() {
        viewModel.categoryAllLiveData.observe(this, {
            // Every status is passed on for the shared loading and error handling, but only
            // SUCCESS touches the lists.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {
                    leftAdapter.setNewData(this.toMutableList())
                    // For an empty result, the left list is cleared and the grid keeps whatever it
                    // showed before.
                    if (this.isNotEmpty()) {
                        rightAdapter.setNewData(this[0].child as? MutableList<BaseNode>)
                        ImageUtils.loadRoundCornerImage(
                            this@CategoryActivity,
                            secondHeaderView,
                            this[0].image
                        )
                    }
                }
            }
        })
    }

    override fun initData() {
        viewModel.categoryAll()
    }

    private fun createHeaderView(): View {
        return layoutInflater.inflate(R.layout.item_cate_second_header, null).apply {
            secondHeaderView = findViewById(R.id.ivCateSecondHeader)
            secondHeaderView.setOnClickListener {
                // getOrNull returns null when no valid item is selected, for example before data
                // arrives or with a stale index. The click is then ignored, as it is when the item
                // is not a CategoryTopEntity.
                val entity =
                    leftAdapter.data.getOrNull(leftAdapter.getSelectedPosition()) as? CategoryTopEntity
                        ?: return@setOnClickListener
                // A missing jumpType is sent as 0.
                typeJump(context, entity.jumpType ?: 0, entity.params, entity.name)
            }
        }
    }

}
