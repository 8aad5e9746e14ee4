/*
 * Binds article comments in a load-more list with like count, name, content, date and a circular
 * avatar. The like view and the delete text are child-click targets, handled by whatever
 * child-click listener the owner sets.
 */
package com.lorlara.pxjs.module.find.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.entity.ArticleCommentEntity
import com.lorlara.pxjs.utils.ImageUtils

class FindCommentAdapter :
    BaseQuickAdapter<ArticleCommentEntity, BaseViewHolder>(R.layout.item_find_article),
    LoadMoreModule {

    /**
     * Read once when the adapter is built, so a later account change does not move the delete
     * buttons. The delete text is shown only on comments whose userId matches.
     */
    private val userId: Long = AccountManager.getUserId()

    init {
        addChildClickViewIds(R.id.viewFindCommentLike, R.id.tvFindArticleCommentDelete)
    }

    override fun convert(helper: BaseViewHolder, item: ArticleCommentEntity) {
        val view = helper.setText(R.id.tvFindCommentLike, item.likes.toString())
            .setText(R.id.tvFindArticleCommentName, item.nickname)
            .setText(R.id.tvFindArticleCommentContent, item.content)
            .setText(R.id.tvFindArticleCommentDate, item.createTime)
            .setVisible(R.id.tvFindArticleCommentDelete, userId == item.userId.toLong())
            .getView<ImageView>(R.id.ivFindArticleComment)
        ImageUtils.loadCircleImage(context, view, item.avatar)
        // The selected state shows whether this comment's likeArticle is set.
        helper.getView<View>(R.id.viewFindCommentLike).isSelected = item.likeArticle
    }
}
