package com.lorlara.lib.base

import com.lorlara.lib.http.BaseResponse

/**
 * Reply of an upload: data.url is the stored picture's address, data.filePath the local file it came from.
 */
data class UploadResponse(var data: UploadEntity? = null) : BaseResponse()
