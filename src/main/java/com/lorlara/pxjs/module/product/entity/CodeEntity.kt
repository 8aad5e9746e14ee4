/*
 * Wraps one qrCode string, which has no default and cannot be null.
 */
package com.lorlara.pxjs.module.product.entity

data class CodeEntity(val qrCode: String)
