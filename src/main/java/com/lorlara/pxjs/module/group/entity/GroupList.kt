/*
 * Holds the banners and group products of one group-list payload.
 */
package com.lorlara.pxjs.module.group.entity

import com.lorlara.pxjs.module.home.entity.BannerEntity

data class GroupList(val banner: List<BannerEntity>, val goods: List<GroupProduct>)
