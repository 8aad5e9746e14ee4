/*
 * Models a second-level category; Gson fills child from sub_menu, while BaseNode's childNode
 * starts null and can be reassigned.
 */
package com.lorlara.pxjs.module.home.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class CategorySecondEntity(
    val id: Int,
    val name: String = "",
    @SerializedName("sub_menu")
    val child: List<CategoryThirdEntity> = ArrayList()
) : BaseNode() {
    override var childNode: MutableList<BaseNode>? = null
}
