/*
 * Shows short comment previews, with a nickname, the content and a rounded avatar for each
 * CommentEntity.
 */
package com.lorlara.pxjs.module.product.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.CommentEntity
import com.lorlara.pxjs.utils.ImageUtils

class ProductCommentAdapter : BaseQuickAdapter<CommentEntity, BaseViewHolder>(R.layout.item_product_comment_item) {

    override fun convert(helper: BaseViewHolder, item: CommentEntity) {
        helper.setText(R.id.tvProductCommentName, item.nickname)
                .setText(R.id.tvProductCommentContent, item.content)
                .getView<ImageView>(R.id.ivProductComment).also {
                    // The avatar gets rounded corners here, while CommentListAdapter crops its
                    // avatar to a circle.
                    ImageUtils.loadRoundCornerImage(context, it, item.avatar)
                }
    }
}
