/*
 * Groups a title with its child entries and carries a view type for multi-item lists.
 */
package com.lorlara.pxjs.module.member.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class InterestEntity(
    val title:String? = null,
    val content:MutableList<InterestChildEntity> = mutableListOf()
):MultiItemEntity {
    /**
     * itemType and expand are declared in the body, so equals, hashCode, copy and toString ignore
     * them.
     */
    override var itemType = 0
    var expand = false
}
