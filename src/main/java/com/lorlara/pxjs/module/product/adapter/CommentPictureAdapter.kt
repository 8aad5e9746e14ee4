/*
 * Shows one comment's photos as rounded thumbnails; tapping any photo opens WatcherActivity on the
 * whole list at the tapped index.
 */
package com.lorlara.pxjs.module.product.adapter

import android.app.Activity
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ImageUtils

class CommentPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_share_pic) {

    init {
        // A tap does anything only when the adapter's context is an Activity. A copy of the URLs
        // is passed, so tapping the third of five photos opens the viewer at index 2.
        setOnItemClickListener { _, _, position ->
            (context as? Activity)?.apply {
                val mediaList = mutableListOf<String>().apply {
                    this@CommentPictureAdapter.data.forEach {
                        add(it)
                    }
                }
                WatcherActivity.open(this, ArrayList(mediaList), position)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<ImageView>(R.id.ivShare).also {
            ImageUtils.loadRoundCornerImage(context, it, item)
        }
    }
}
