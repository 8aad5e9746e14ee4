/*
 * Glide transformation that paints the source through a shader into a rounded rectangle on a
 * pooled bitmap of the source's own size; outWidth and outHeight are not used.
 */
package com.lorlara.pxjs.utils.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds all four corners with [radius] px, the image inset by [margin] px.
 */
class RoundedCornersTransformation(private val radius: Int, private val margin: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Glide's pool get() hands out a cleared bitmap, so the corners and margin stay
        // transparent once alpha is enabled.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The shader draws the source at its own coordinates, so the margin crops the edges
        // instead of shrinking the image.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // For example, 200×100 with margin 10 gives the rectangle from 10,10 to 190,90.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        Canvas(bitmap).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return bitmap
    }

    /**
     * Radius and margin are both in the key, so each pair is cached separately.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundedCornersTransformation$radius$margin".toByteArray())
    }

    /**
     * Glide uses equals and hashCode for memory-cache keys; both use the same two values as the
     * disk key.
     */
    override fun equals(other: Any?) = other is RoundedCornersTransformation && other.radius == radius && other.margin == margin

    override fun hashCode() = "RoundedCornersTransformation$radius$margin".hashCode()
}
