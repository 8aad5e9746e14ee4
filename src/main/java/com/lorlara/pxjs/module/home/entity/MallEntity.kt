/*
 * Mall home payload: banners, an optional top_shops entry and category navigation items.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class MallEntity(val banner:MutableList<BannerEntity> = mutableListOf(),@SerializedName("top_shops")val topShop:MallShopEntity? = null,val category:MutableList<NavigationEntity> = mutableListOf())
