/*
 * Refund return address; every field is nullable and defaults to null.
 */
package com.lorlara.pxjs.module.order.entity

data class RefundAddress(val detail: String? = null,
                         val name: String? = null,
                         val phone: String? = null)
