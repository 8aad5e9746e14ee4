/*
 * Wraps a non-null ProductEntity in a BaseResponse, with no default value.
 */
package com.lorlara.pxjs.module.product.entity

import com.lorlara.lib.http.BaseResponse

data class ProductResponse(val data: ProductEntity):BaseResponse()
