/*
 * Upload record holding a url, one file path, or several.
 */
package com.lorlara.lib.base

data class UploadEntity(
    var url: String = "",
    var filePath: String? = null,
    var filePathList: List<String> = arrayListOf()
)
