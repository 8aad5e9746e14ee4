package com.lorlara.pxjs.module.find.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 文章详情响应
 */
data class FindArticleResponse(
        val data: FindArticleDetailEntity
) : BaseResponse()
