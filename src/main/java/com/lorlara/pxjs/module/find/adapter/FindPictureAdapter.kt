/*
 * Shows a picture grid in which picture entries are followed by an add placeholder, with at most
 * maxCount entries. addPicture and deletePicture edit the adapter's data list and keep the
 * placeholder last only while the list stays under maxCount. Each then redraws the whole list.
 */
package com.lorlara.pxjs.module.find.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 发现Tab -> 发现页面图片适配器
 * @param maxCount 最大图片张数
 */
class FindPictureAdapter(private val maxCount: Int) : BaseMultiItemQuickAdapter<FindPictureEntity, BaseViewHolder>(null) {

    init {
        addItemType(FindPictureEntity.TYPE_ADD, R.layout.item_find_pic_add)
        addItemType(FindPictureEntity.TYPE_PIC, R.layout.item_find_pic_pic)
        // Taps on the delete icon arrive as child clicks, so the host picks the index to pass to
        // deletePicture.
        addChildClickViewIds(R.id.ivPicDelete)
    }

    override fun convert(helper: BaseViewHolder, item: FindPictureEntity) {
        if (item.itemType == FindPictureEntity.TYPE_PIC) {
            val imageView = helper.getView<ImageView>(R.id.ivFindPicture)
            ImageUtils.loadRoundCornerImage(context, imageView, item.pictureFilePath ?: "")
        }
    }

    /**
     * 删除指定图片
     * @param index 图片下标
     */
    fun deletePicture(index: Int) {
        // 先删除
        data.removeAt(index)
        // 删除后图片数量小于最大值，但是没有添加图片的item时，补上添加图片的item
        if (data.size == maxCount - 1 && data.last().itemType != FindPictureEntity.TYPE_ADD) {
            // With maxCount 9 and nine pictures, deleting one leaves 8 and no placeholder, so one
            // is appended. If the placeholder was already last, nothing is added.
            data.add(FindPictureEntity().apply { itemType = FindPictureEntity.TYPE_ADD })
        }
        notifyDataSetChanged()
    }

    /**
     * 添加图片
     * @param list 添加的图片
     */
    fun addPicture(list: List<FindPictureEntity>) {
        if (data.isNullOrEmpty()) {  // 原数据为空的时候，直接添加，数量不足则添加添加图片的item
            data.addAll(list)
            if (data.size < maxCount) {
                data.add(FindPictureEntity().apply { itemType = FindPictureEntity.TYPE_ADD })
            }
        } else {  // 原数据原本存在数据，
            if (data.last().itemType == FindPictureEntity.TYPE_ADD) { // 如果最后一条是添加图片的item,需要先移除
                // The placeholder comes off first so that new pictures land before it.
                data.removeAt(data.lastIndex)
            }
            data.addAll(list)
            // With maxCount 9, three pictures plus four new ones give seven, so the placeholder
            // returns. Reaching nine leaves none.
            if (data.size < maxCount) {
                data.add(FindPictureEntity().apply { itemType = FindPictureEntity.TYPE_ADD })
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 实际有效图片数量
     */
    fun getRealPictureCount(): Int {
        var num = 0
        data.forEach {
            // Entries whose path is null or empty are not counted.
            if (!TextUtils.isEmpty(it.pictureFilePath)) {
                num++
            }
        }
        return num
    }


}
