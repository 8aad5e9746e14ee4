/*
 * Renders the paged comment list: each row shows author, date, spec, rating tag, text and avatar,
 * plus an optional grid of photos. Each CommentViewHolder carries its own CommentPictureAdapter,
 * which onItemViewHolderCreated attaches to a three-column grid once; convert later only swaps
 * that adapter's data. LoadMoreModule adds the adapter's load-more paging.
 */
package com.lorlara.pxjs.module.product.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.CommentListEntity
import com.lorlara.pxjs.utils.ImageUtils

class CommentListAdapter : BaseQuickAdapter<CommentListEntity, CommentViewHolder>(R.layout.item_comment_list), LoadMoreModule {

    override fun convert(helper: CommentViewHolder, item: CommentListEntity) {
        // An empty specValue is shown as the tag_default string after the fixed label.
        helper.setText(R.id.tvCommentName, item.nickname)
                .setText(R.id.tvCommentDate, item.createTime)
                .setText(R.id.tvCommentSpec, "规格:${item.specValue.ifEmpty { context.getString(R.string.tag_default) }}")
                .setText(R.id.tvCommentStatus, item.rank)
                .setText(R.id.tvCommentDesc, item.content)
                .setGone(R.id.pictureRecyclerView, item.images.isEmpty())
                .getView<ImageView>(R.id.ivComment).also {
                    ImageUtils.loadCircleImage(context, it, item.avatar)
                }
        // rankLevel picks the tag style: 1 uses the main color, 2 the gradient color, and any
        // other value gray.
        when (item.rankLevel) {
            1 -> {
                helper.setTextColorRes(R.id.tvCommentStatus, R.color.colorMain)
                        .setBackgroundResource(R.id.tvCommentStatus,R.drawable.bg_stroke_round_main_main_30)
            }
            2 -> {
                helper.setTextColorRes(R.id.tvCommentStatus, R.color.colorGradientMain)
                        .setBackgroundResource(R.id.tvCommentStatus,R.drawable.bg_stroke_round_main_30)
            }
            else -> {
                helper.setTextColorRes(R.id.tvCommentStatus, R.color.colorLightText)
                        .setBackgroundResource(R.id.tvCommentStatus,R.drawable.bg_stroke_round_gray_30)
            }
        }
        // When images is empty, a recycled holder's adapter keeps its old pictures, but setGone
        // above hides the grid so they are not seen.
        if (item.images.isNotEmpty()) {
            helper.pictureAdapter.replaceData(item.images)
        }
    }

    override fun onItemViewHolderCreated(viewHolder: CommentViewHolder, viewType: Int) {
        val pictureRecyclerView = viewHolder.getView<RecyclerView>(R.id.pictureRecyclerView)
        pictureRecyclerView.layoutManager = GridLayoutManager(pictureRecyclerView.context, 3)
        pictureRecyclerView.adapter = viewHolder.pictureAdapter

    }
}
