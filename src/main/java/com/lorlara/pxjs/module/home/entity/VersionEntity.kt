package com.lorlara.pxjs.module.home.entity

/**
 * description：App版本信息实体类
 */

data class VersionEntity(
        val version_code: Int = 0,
        val download_url: String = "",
        val enforce: Int = 0,
        val content: String = "",
        val new_version: String = ""
)
