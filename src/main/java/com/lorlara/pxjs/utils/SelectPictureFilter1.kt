package com.lorlara.pxjs.utils

import android.content.Context

import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PathUtils

import java.io.File

/**
 * @desc : 图片空校验
 */
class SelectPictureFilter1 : Filter() {
    override fun constraintTypes(): MutableSet<MimeType> {
        return mutableSetOf(MimeType.PNG, MimeType.JPEG)
    }

    /**
     * Rejects items whose backing file is missing, so broken gallery entries can't be selected.
     * The reason code 0 with a message is shown to the user.
     */
    override fun filter(context: Context?, item: Item?): IncapableCause? {
        // A null item is rejected before the path is resolved.
        return if ((item != null) && File(PathUtils.getPath(context, item.contentUri)).exists()) {
            null
        }else{
            IncapableCause(0, "图片为空")
        }
    }

}
