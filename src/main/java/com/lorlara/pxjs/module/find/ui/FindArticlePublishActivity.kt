/*
 * Runs the screen for composing and publishing an article made of text, a grid of pictures and an
 * optional linked product. initData seeds the grid with a single TYPE_ADD tile. Tapping that tile
 * asks for read permission and then opens the Matisse picker. Picked paths and a chosen product
 * both come back through onActivityResult. The product is kept in viewModel.selectProduct. The
 * title bar's right button sends the text, token and adapter data to viewModel.publishArticle. It
 * is enabled only when the text is non-empty and the adapter holds at least two entries.
 */
package com.lorlara.pxjs.module.find.ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import android.view.View
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.FindPictureAdapter
import com.lorlara.pxjs.module.find.entity.AssociateProductEntity
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.module.find.vm.FindViewModel
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.MatisseUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_find_article_publish.*

class FindArticlePublishActivity : ViewModelActivity<FindViewModel>() {
    override fun getLayoutResId(): Int = R.layout.activity_find_article_publish
    // The two request codes let onActivityResult tell a picture-picker result from a
    // product-selection result.
    private val requestCodePicture = 0x2710
    private val requestCodeProduct = 0x2711
    // Caps the grid and sizes each picker session. For example, with 4 pictures already counted by
    // getRealPictureCount, the picker allows 9 - 4 = 5 more.
    private val MAX_COUNT = 9

    private val pictureAdapter = FindPictureAdapter(MAX_COUNT).apply {
        setOnItemClickListener { _, _, position ->
            if (data[position].itemType == FindPictureEntity.TYPE_ADD) {
                requestPermission("android.permission.READ_EXTERNAL_STORAGE", {
                    selectPicture(MAX_COUNT - getRealPictureCount())
                }, {
                    toast(getString(R.string.read_permission_deny))
                })
            }
        }

        setOnItemChildClickListener { _, _, position ->
            deletePicture(position)
            // Deleting a picture can shrink the list, so the publish button is re-checked with the
            // same rule the text watcher uses.
            titlePublish.setRightButtonEnable((etArticlePublish.text?.length ?: 0) > 0 && data.size >= 2)
        }

    }

    override fun setViewModel(): FindViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(FindViewModel::class.java)

    override fun statusTitleBar(): View = titlePublish

    override fun initViewModel() {
        viewModel.publishArticleLiveData.observe(this, Observer {
            // Passes the status to the base class first so loading and error feedback are shown
            // before any success handling.
            handlerResponseStatus(it.status, it.statusTip, true)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The event is posted before finish(), so subscribers are notified while this
                // screen still exists. The toast prefers the server's message and falls back to
                // the local string.
                RxBus.post(MemberStatusChangeEvent())
                toast(it.response?.msg ?: getString(R.string.publish_success))
                finish()
            }
        })
    }

    override fun initUI() {
        rvArticlePublish.layoutManager = GridLayoutManager(this@FindArticlePublishActivity, 3)
        rvArticlePublish.adapter = pictureAdapter
        etArticlePublish.addTextChangedListener(TextWatcherWrapper { s ->
            val length = s?.length ?: 0
            // Shows the current length against 300; nothing in this code stops input beyond that.
            tvArticleCount.text = "$length/300"
            titlePublish.setRightButtonEnable(length > 0 && pictureAdapter.data.size >= 2)
        })

        viewPublishProduct.setOnClickListener {
            FindArticleProductActivity.selectProduct(this@FindArticlePublishActivity, requestCodeProduct)
        }

        titlePublish.setRightClickListener {
            viewModel.publishArticle(AccountManager.token, etArticlePublish.text?.toString() ?: "", pictureAdapter.data)
        }
        // Disabled at start because the text field is empty and no picture has been added yet.
        titlePublish.setRightButtonEnable(false)
        // The selection lives in the ViewModel, which survives configuration changes, so a
        // recreated screen redraws the chosen product.
        showProduct(viewModel.selectProduct)
    }

    override fun initData() {
        // This tile is the only entry point to the picker, so without it no pictures could be
        // added.
        pictureAdapter.addData(FindPictureEntity().apply {
            itemType = FindPictureEntity.TYPE_ADD
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == requestCodePicture) {
            val resultList = Matisse.obtainPathResult(data)
            if (resultList.isNotEmpty()) {
                val pictureList = mutableListOf<FindPictureEntity>()
                for (path in resultList) {
                    pictureList.add(FindPictureEntity(path).apply { itemType = FindPictureEntity.TYPE_PIC })
                }
                pictureAdapter.addPicture(pictureList)
                // Pictures were just added, so only the text length still needs checking.
                titlePublish.setRightButtonEnable(etArticlePublish.length() > 0)
            }
        } else if (Activity.RESULT_OK == resultCode && requestCode == requestCodeProduct) {
            // The safe cast yields null when the extra is missing or of another type. showProduct
            // then treats that as no product and clears an earlier selection.
            val selectProduct =
                data?.getSerializableExtra("data") as? AssociateProductEntity
            viewModel.selectProduct = selectProduct
            showProduct(selectProduct)
        }
    }

    private fun selectPicture(selectNum: Int) {
        MatisseUtils.selectPicture(this, requestCodePicture, selectNum)
    }

    private fun showProduct(product: AssociateProductEntity?) {
        if (product != null) {
            tvFindPublishAddProduct.visibility = View.GONE
            viewFindPublishProduct.visibility = View.VISIBLE
            ImageUtils.loadRoundCornerImage(this, ivFindPublishProduct, product.image)
            tvFindPublishProductTitle.text = product.goodsName
            tvFindPublishProductPrice.text = SpanUtil.setMoneySymbol(product.goodsPrice)
            // The market price view is hidden and the sale price alone is shown.
            tvProductMarketPrice.visibility = View.INVISIBLE
        } else {
            tvFindPublishAddProduct.visibility = View.VISIBLE
            viewFindPublishProduct.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Started from the fragment so the result is delivered to that fragment's
         * onActivityResult.
         */
        fun publishArticle(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(
                    fragment.context,
                    FindArticlePublishActivity::class.java
                ), requestCode
            )
        }

        /**
         * Launches with the fixed request code 666, which the calling activity must match to read
         * the result.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(
                Intent(context, FindArticlePublishActivity::class.java),
                666
            )
        }
    }
}
