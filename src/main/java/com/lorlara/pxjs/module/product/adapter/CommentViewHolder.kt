/*
 * Comment row holder that keeps one picture adapter for its whole life and reuses it across binds.
 */
package com.lorlara.pxjs.module.product.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommentViewHolder(view: View) : BaseViewHolder(view) {

    val pictureAdapter: CommentPictureAdapter = CommentPictureAdapter()
}
