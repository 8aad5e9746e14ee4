/*
 * Feeds GrassEntity items to a banner carousel: each page inflates item_home_grass into a
 * GrassViewHolder, then gets the entity's content text and loads its images into the image view.
 */
package com.lorlara.pxjs.module.home.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.GrassEntity
import com.lorlara.pxjs.utils.ImageUtils
import com.youth.banner.adapter.BannerAdapter

/**
 * Starts with null data; the list is supplied later through the banner.
 */
class HomeGrassAdapter(private val context:Context):BannerAdapter<GrassEntity,GrassViewHolder>(null){
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GrassViewHolder {
        return GrassViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_grass,parent,false))
    }

    override fun onBindView(holder: GrassViewHolder?, data: GrassEntity?, position: Int, size: Int) {
        // If the holder or the data is null, binding is skipped, and a recycled page keeps its old
        // content.
        if(holder!=null&&data!=null){
            holder.tvHomeRecommendContent.text=data.content
            ImageUtils.loadImage(context,holder.ivHomeRecommend,data.images)
        }
    }

}
