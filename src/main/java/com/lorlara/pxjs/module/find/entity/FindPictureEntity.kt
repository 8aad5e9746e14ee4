/*
 * Represents one multi-type picture-list item, holding a local file path and a separate upload
 * URL.
 */
package com.lorlara.pxjs.module.find.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 发现发布图片数据结构
 */
class FindPictureEntity(
        var pictureFilePath: String? = null
) : MultiItemEntity {

    companion object {
        val TYPE_ADD = 0
        val TYPE_PIC = 1
    }

    /**
     * Stays TYPE_ADD even when a path is given, so it must be set separately.
     */
    override var itemType: Int = TYPE_ADD

    var uploadUrl: String? = null

}
