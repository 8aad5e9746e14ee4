/*
 * A callback through which a chosen sort option, as a CateSortUIEntity, is passed on.
 */
package com.lorlara.pxjs.module.home.adapter

import com.lorlara.pxjs.module.home.entity.CateSortUIEntity

interface SortCallback {
    fun sort(sort: CateSortUIEntity)
}
