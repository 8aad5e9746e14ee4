/*
 * Holds a banner row whose root view must itself be an ImageView.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val img = itemView as ImageView
}
