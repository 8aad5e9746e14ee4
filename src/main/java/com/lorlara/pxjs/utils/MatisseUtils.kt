/*
 * Wraps the Matisse picker so an Activity or a Fragment can open a gallery of PNG and JPEG images.
 * The gallery shows three columns, allows up to count selections and loads thumbnails with Glide.
 * The result returns to the caller through the given request code. The two entry points differ
 * only in the host and in the filter class each adds. A private helper deletes one image by its
 * content Uri.
 */
package com.lorlara.pxjs.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.fragment.app.Fragment

import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

/**
 * @desc : matisse 图片选择框架封装
 */
object MatisseUtils {

    /**
     * 图片选择
     * @param count Int 选择的数量
     */
    fun selectPicture(activity: Activity, requestCode: Int, count: Int = 1) {
        // Numbered selection badges are enabled only when more than one image may be picked.
        Matisse.from(activity)
            .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
            .addFilter(SelectPictureFilter1())
            .showSingleMediaType(true)
            .countable(count > 1)
            .spanCount(3)
            .maxSelectable(count)
            .imageEngine(GlideEngine())
            .forResult(requestCode)
    }

    /**
     * 图片选择
     * @param count Int 选择的数量
     */
    fun selectPicture(fragment: Fragment, requestCode: Int, count: Int = 1) {
        Matisse.from(fragment)
            .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
            .addFilter(SelectPictureFilter2())
            .showSingleMediaType(true)
            .countable(count > 1)
            .spanCount(3)
            .maxSelectable(count)
            .imageEngine(GlideEngine())
            .forResult(requestCode)
    }

    /**
     * 删除系统相册数据
     * @param context Context? 上下文
     * @param uri Uri 图片的uri
     */
    @Suppress("unused")
    private fun deletePictures(context: Context?, uri: Uri) {
        // delete returns the number of rows removed; a null context leaves result null.
        val result: Int? = context?.contentResolver?.delete(uri, null, null)
        // A count of zero still takes the success branch, so only a null result logs failure.
        if (result != null && result >= 0) {
            Log.e("deletePictures", "删除系统数据库成功")
        } else {
            Log.e("deletePictures", "删除系统数据库失败")
        }
    }

}
