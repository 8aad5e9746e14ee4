/*
 * Callback through which the left category list reports a tapped top category.
 */
package com.lorlara.pxjs.module.home.adapter

import com.lorlara.pxjs.module.home.entity.CategoryTopEntity

interface CategoryItemCallback {
    fun leftClick(item: CategoryTopEntity)
}
