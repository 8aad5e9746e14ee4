/*
 * Glide transformation that circle-crops through Glide's TransformationUtils and then strokes a
 * ring onto the cropped bitmap in place.
 */
package com.lorlara.pxjs.utils.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the image to a circle and draws a ring of [borderSize] px in [borderColor] around it.
 */
class CropCircleWithBorderTransformation(private val borderSize: Int, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // A border of 0 or less returns the plain circle.
        if (borderSize > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = borderColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderSize.toFloat()
            val half = bitmap.width / 2f
            // The stroke is centred on its path, so the radius is pulled in by half the border to
            // keep the ring inside the bitmap. For example, width 100 and border 4 give radius 48,
            // painting from 46 to 50.
            Canvas(bitmap).drawCircle(half, bitmap.height / 2f, half - borderSize / 2f, paint)
        }
        return bitmap
    }

    /**
     * Both values are in the key, so circles with different borders are cached separately.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("CropCircleWithBorderTransformation$borderSize$borderColor".toByteArray())
    }

    /**
     * Glide compares transformations when building memory-cache keys. equals and hashCode use the
     * same two values as the disk key.
     */
    override fun equals(other: Any?) = other is CropCircleWithBorderTransformation && other.borderSize == borderSize && other.borderColor == borderColor

    override fun hashCode() = "CropCircleWithBorderTransformation$borderSize$borderColor".hashCode()
}
