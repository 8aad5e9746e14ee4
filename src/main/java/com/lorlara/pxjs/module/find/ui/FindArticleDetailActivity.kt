/*
 * Shows one article from the find section: an image banner, text, author, like count, an optional
 * linked product, and a paged comment list with a popup for writing comments. initData reads the
 * article id from the intent and requests the detail from FindViewModel. Comment paging, likes,
 * deletes and new comments go through the same view model, and the results come back through the
 * LiveData observers set up in initViewModel. Those observers patch the adapter and views in
 * place, using the list position that was sent with each request. findArticleId has to be set
 * before any request, because every request carries it.
 */
package com.lorlara.pxjs.module.find.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.appbar.AppBarLayout
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.FindBannerAdapter
import com.lorlara.pxjs.module.find.adapter.FindCommentAdapter
import com.lorlara.pxjs.module.find.entity.ArticleCommentEntity
import com.lorlara.pxjs.module.find.entity.FindArticleDetailEntity
import com.lorlara.pxjs.module.find.popup.FindCommentInputPopupWindow
import com.lorlara.pxjs.module.find.vm.FindViewModel
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ImageUtils

import kotlinx.android.synthetic.main.activity_find_article_detail.*

import razerdp.util.KeyboardUtils

/**
 * @describe:发现文章详情
 *
 */
class FindArticleDetailActivity : ViewModelActivity<FindViewModel>() {

    /**
     * The view model comes from the activity-scoped ViewModelProvider with the application
     * factory, so the same instance is returned for as long as this activity's ViewModel store
     * lives.
     */
    override fun setViewModel(): FindViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, factory).get(FindViewModel::class.java)
    }

    /**
     * The same title view gets its background alpha from the app bar offset listener in initUI.
     */
    override fun statusTitleBar(): View {
        return titleFindArticle
    }

    companion object {
        private const val KEY_ID = "key"

        /**
         * initData reads the id back from KEY_ID and gets -1 when the extra is missing.
         */
        fun openDetail(context: Context, id: Int) {
            context.startActivity(Intent(context, FindArticleDetailActivity::class.java).putExtra(KEY_ID, id))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_find_article_detail

    /**
     * This is the scroll distance over which the title fades from transparent to white. It stays 0
     * until the first layout pass measures the title.
     */
    private var bannerHeight = 0

    internal var findArticleId = 0

    /**
     * Load-more requests the next page for the current article. isEnableLoadMoreIfNotFullPage lets
     * paging start even when the first page does not fill the list. Child clicks are ignored with
     * a login prompt when the token is blank.
     */
    private val commentAdapter: FindCommentAdapter = FindCommentAdapter().apply {
        loadMoreModule?.run {
            isEnableLoadMoreIfNotFullPage = true
            setOnLoadMoreListener {
                getViewModel().findArticleCommentList(AccountManager.token, findArticleId)
            }
        }
        setOnItemChildClickListener { _, view, positionIfAdapter ->
            if (AccountManager.token.isBlank()) {
                toast(getString(R.string.please_login))
                return@setOnItemChildClickListener
            }
            // The adapter position is sent with the request, and the observers read it back as
            // uiIndex to find this same row.
            val findArticleCommentEntity = data[positionIfAdapter] as ArticleCommentEntity
            when (view.id) {
                R.id.viewFindCommentLike -> {
                    getViewModel().likeFind(
                        AccountManager.token,
                        this@FindArticleDetailActivity.findArticleId,
                        findArticleCommentEntity.id,
                        1,
                        positionIfAdapter
                    )
                }
                R.id.tvFindArticleCommentDelete -> {
                    getViewModel().deleteComment(
                        AccountManager.token,
                        findArticleId,
                        findArticleCommentEntity.id,
                        positionIfAdapter
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * The popup is created lazily on the first tap. Its first callback commits the typed content
     * for this article. Its second callback copies the popup text back into the comment field, so
     * an unsent draft is kept.
     */
    internal val inputPopup: FindCommentInputPopupWindow by lazy {
        FindCommentInputPopupWindow(this, { content ->
            getViewModel().commentCommit(AccountManager.token, findArticleId, 0, content)
        }, {
            tvFindArticleComment.text = inputPopup.getContent()
        })
    }

    override fun initUI() {
        // measuredHeight is 0 until layout, so the value is computed on the first global layout.
        // The listener then removes itself, so it runs only once. Example: a screen width of 1080
        // and a title height of 200 give bannerHeight 880.
        titleFindArticle.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bannerHeight = ScreenUtil.getScreenWidth(this@FindArticleDetailActivity) - titleFindArticle.measuredHeight
                titleFindArticle.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        appBarFind.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val absVerticalOffset = Math.abs(verticalOffset)
            if (absVerticalOffset <= bannerHeight) {
                // Example: an offset of -440 with bannerHeight 880 gives 0.5 × 255 = 127.5, which
                // is alpha 127. Before measuring, a 0 offset gives 0/0f = NaN, which toInt turns
                // into alpha 0.
                val alpha = absVerticalOffset / bannerHeight.toFloat() * 255
                titleFindArticle.setBackgroundColor(Color.argb(alpha.toInt(), 255, 255, 255))
            } else {
                titleFindArticle.setBackgroundColor(Color.WHITE)
            }
        })
        rvFind.layoutManager = LinearLayoutManager(this)
        rvFind.adapter = commentAdapter
        (rvFind.itemAnimator as? SimpleItemAnimator)?.let {
            it.supportsChangeAnimations = false
        }
        commentAdapter.setEmptyView(R.layout.layout_empty_data)
        tvFindArticleComment.setOnClickListener {
            // The popup opens with whatever draft is currently in the comment field.
            inputPopup.setContent(tvFindArticleComment.text?.toString() ?: "")
            inputPopup.showPopupWindow()
        }
        // Closing the keyboard also closes the popup. The returned listener is kept so that
        // onDestroy can unregister it.
        globalLayoutListener = KeyboardUtils.observerKeyboardChange(this) { _, isOpen ->
            if (!isOpen && inputPopup.isShowing) {
                inputPopup.dismiss()
            }
        }

        viewLike.setOnClickListener {
            if (AccountManager.token.isBlank()) {
                toast(getString(R.string.please_login))
                return@setOnClickListener
            }
            // The result is not reloaded. The likeLiveData observer toggles the selected state and
            // adjusts the shown count locally.
            getViewModel().likeFind(AccountManager.token, findArticleId, 0, 0, 0)
        }

        viewFIndGoods.setOnClickListener {
            // This reads the goods from the last loaded detail. It does nothing before the detail
            // arrives or when the article has no goods.
            getViewModel().findArticleLiveData.value?.response?.data?.goods?.let {
                ProductDetailActivity.normalProduct(this@FindArticleDetailActivity, it.id, true)
            }
        }

        bannerFind.addBannerLifecycleObserver(this)
            .setAdapter(FindBannerAdapter(this))
            .setOnBannerListener { _, position ->
                getViewModel().findArticleLiveData.value?.response?.data?.images?.let {
                    if (it.isNotEmpty()) {
                        // The image list is copied into a new ArrayList, and the viewer opens at
                        // the tapped banner position.
                        val arr = arrayListOf<String>()
                        arr.addAll(it)
                        WatcherActivity.open(this@FindArticleDetailActivity, arr, position)
                    }
                }


            }
    }

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The keyboard listener is removed from the decor view's observer before the activity is torn
     * down.
     */
    override fun onDestroy() {
        globalLayoutListener?.let {
            this.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
        super.onDestroy()
    }

    override fun initViewModel() {
        // A first page replaces the list and later pages are appended. hasMore decides between
        // ending this load and marking the list finished. A failure marks the load as failed, so
        // paging can be tried again.
        getViewModel().findCommentLiveData.observe(this, {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let {
                        if (it.isLoadMore) {
                            commentAdapter.addData(it.data)
                        } else {
                            commentAdapter.setNewData(it.data)
                        }

                        commentAdapter.loadMoreModule?.run {
                            if (it.hasMore) {
                                loadMoreComplete()
                            } else {
                                loadMoreEnd()
                            }
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    commentAdapter.loadMoreModule?.loadMoreFail()
                }
                else -> {}
            }
        })

        getViewModel().commentCommitLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.comment_success))
                // After a successful commit the comment list is requested again with true. Then
                // the draft is cleared in both the field and the popup, so the next open starts
                // empty.
                getViewModel().findArticleCommentList(
                    AccountManager.token,
                    findArticleId,
                    true
                )
                tvFindArticleComment.text = ""
                inputPopup.setContent("")
                inputPopup.dismiss()
            }
        })

        getViewModel().likeLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The count is parsed from the text that setFindArticleData filled from
                // response.likes. Example: selected with "1" gives "0". Selected with "0" goes to
                // -1 and is clamped to "0". Unselected with "5" gives "6".
                var likeNum = tvArticleLike.text.toString().toInt()
                if (viewLike.isSelected) {
                    tvArticleLike.text = if (--likeNum < 0) "0" else "$likeNum"
                } else {
                    tvArticleLike.text = "${++likeNum}"
                }
                viewLike.isSelected = !viewLike.isSelected
            }
        })

        getViewModel().likeCommentLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The row at uiIndex is toggled locally. Example: a liked row with 3 likes becomes
                // unliked with 2, and an unliked row with 3 becomes liked with 4. Likes are never
                // lowered below 0.
                it.response?.let { pair ->
                    val likeEnable = (commentAdapter.data[pair.uiIndex] as ArticleCommentEntity).likeArticle
                    if (likeEnable) {
                        (commentAdapter.data[pair.uiIndex] as ArticleCommentEntity).likes =
                            Math.max((commentAdapter.data[pair.uiIndex] as ArticleCommentEntity).likes - 1, 0)
                    } else {
                        (commentAdapter.data[pair.uiIndex] as ArticleCommentEntity).likes++
                    }
                    (commentAdapter.data[pair.uiIndex] as ArticleCommentEntity).likeArticle = !likeEnable
                    commentAdapter.notifyItemChanged(pair.uiIndex)
                }
            }
        })

        getViewModel().deleteCommentLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The row at the position the delete was sent with is removed from the data and
                // animated out.
                it.response?.let { pair ->
                    commentAdapter.data.removeAt(pair.uiIndex)
                    commentAdapter.notifyItemRemoved(pair.uiIndex)
                }
            }
        })
    }

    override fun initData() {
        // -1 is stored when the screen was started without KEY_ID.
        findArticleId = intent.getIntExtra(KEY_ID, -1)
        // The observer is attached only if the returned LiveData has none yet, so calling initData
        // again does not stack duplicate observers.
        getViewModel().findArticleDetail(AccountManager.token, findArticleId)
            .takeIf { !it.hasObservers() }
            ?.observe(this, {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.let {
                        it.data?.let {
                            setFindArticleData(it)
                        }

                    }
                }
            })
    }

    private fun setFindArticleData(response: FindArticleDetailEntity) {

        // The banner gets data and starts only when the article has images. An empty list leaves
        // the banner untouched.
        if (response.images.isNotEmpty()) {
            bannerFind.adapter.setDatas(response.images)
            bannerFind.adapter.notifyDataSetChanged()
            bannerFind.start()
        }
        tvFindTitle.text = response.content
        tvFindArticleCreateTime.text = response.createTime
        viewLike.isSelected = response.likeArticle
        tvArticleLike.text = response.likes.toString()

        response.user?.let {
            ImageUtils.loadCircleImage(this, ivFindArticleUser, it.avatar)
            tvFindArticleUserName.text = it.nickname
        }
        response.goods?.let {
            viewFIndGoods.visibility = View.VISIBLE
            ImageUtils.loadRoundCornerImage(this, ivFindGoods, it.image)
            tvFindGoodsTitle.text = it.goodsName
            tvFindGoodsPrice.text = SpanUtil.setMoneySymbol(it.price, true)
            //会员
            tvFindGoodsMarketPrice.run {
                // A member sees a non-empty shareEarn other than "0" in the main color. Everyone
                // else sees the market price, greyed and struck through. Assigning flags replaces
                // every paint flag, so the strike-through branch turns anti-aliasing back on, and
                // the other branch clears the strike-through by setting only ANTI_ALIAS_FLAG.
                if (!AccountManager.isMember || it.shareEarn.isEmpty() || it.shareEarn == "0") {
                    setTextColor(ContextCompat.getColor(context, R.color.colorLightText))
                    paint.run {
                        flags = Paint.STRIKE_THRU_TEXT_FLAG
                        isAntiAlias = true
                    }
                    text = SpanUtil.setMoneySymbol(it.marketPrice)
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.colorMain))
                    paint.flags = Paint.ANTI_ALIAS_FLAG
                    text = SpanUtil.setPrefixMoneyStr(money = it.shareEarn)
                }
            }
        }
    }

}
