/*
 * Extends BaseResponse with a CodeEntity payload that is null when not supplied.
 */
package com.lorlara.pxjs.module.product.entity

import com.lorlara.lib.http.BaseResponse

data class CodeResponse(val data: CodeEntity? = null): BaseResponse()
