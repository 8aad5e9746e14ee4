/*
 * Caches the content text view and image view of one inflated item_home_grass page, so the banner
 * adapter binds them without repeated lookups.
 */
package com.lorlara.pxjs.module.home.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.R

class GrassViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvHomeRecommendContent: TextView = itemView.findViewById(R.id.tvHomeRecommendContent)
    val ivHomeRecommend:ImageView=itemView.findViewById(R.id.ivHomeRecommend)
}
