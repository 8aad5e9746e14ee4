/*
 * One category entry with a name, a drawable resource and a type, defaulting to collection.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.pxjs.R

data class MineCateEntity(
    val name: String = "",
    val resId: Int = R.drawable.ic_mine_collection,
    val type: CateType = CateType.COLLECTION
)
