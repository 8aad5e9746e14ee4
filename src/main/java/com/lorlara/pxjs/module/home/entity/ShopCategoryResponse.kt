package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 店铺商品分类网络响应实体
 */
data class ShopCategoryResponse(
    val data: List<ShopCategoryEntity> = arrayListOf()
) : BaseResponse()
