/*
 * Item-type codes that the product row entities report through itemType.
 */
package com.lorlara.pxjs.module.product.entity

const val ITEM_TYPE_PRODUCT = 0
const val ITEM_TYPE_COMMENT = 1
const val ITEM_TYPE_DETAIL = 2
