/*
 * Wraps Glide image loading into ImageViews, with one set of functions per variant: plain, GIF,
 * circular, rounded-corner and untransformed. Each function builds a request scoped to the given
 * Activity, Fragment or Context, sets decode type and transformation, adds placeholder and error
 * drawables, and starts the load into the view. The two mutable resource ids serve as default
 * arguments. Kotlin evaluates defaults at each call, so a setter affects every later call that
 * omits them. The last two functions block until Glide delivers a file or bitmap.
 */
package com.lorlara.pxjs.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.transform.CropCircleWithBorderTransformation
import com.lorlara.pxjs.utils.transform.RoundedCornersTransformation

import java.io.File
import java.util.concurrent.ExecutionException

/**
 * @desc : glide 工具类
 */
object ImageUtils {

    /**
     * Both defaults start as the same loading drawable; they are used only when the caller passes
     * no explicit value.
     */
    private var placeholderResId: Int = R.drawable.ic_loading
    private var errorResId: Int = R.drawable.ic_loading

    /**
     * Changes the placeholder for later calls only; requests already started keep their value.
     */
    fun setDefaultPlaceholder(@DrawableRes resId: Int) {
        placeholderResId = resId
    }

    fun setDefaultError(@DrawableRes resId: Int) {
        errorResId = resId
    }

    // <editor-fold desc="普通加载图片">

    fun loadImage(activity: Activity, imageView: ImageView, imgUrl: Any, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        // Binding to the activity lets Glide pause and clear the request with that activity's
        // lifecycle; centerCrop fills the view and cuts off overflow.
        Glide.with(activity)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    /**
     * Same request as the Activity variant, but tied to the fragment's lifecycle.
     */
    fun loadImage(fragment: Fragment, imageView: ImageView, imgUrl: Any, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(fragment)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    /**
     * The Context variant reaches the lifecycle only through whatever Glide derives from that
     * context.
     */
    fun loadImage(context: Context, imageView: ImageView, imgUrl: Any, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(context)
            .asDrawable()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    // </editor-fold>

    // <editor-fold desc="加载Gif图片">
    fun loadGif(activity: Activity, imageView: ImageView, imgUrl: String, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        // asGif decodes the source as an animated GIF instead of a static drawable.
        Glide.with(activity)
            .asGif()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadGif(fragment: Fragment, imageView: ImageView, imgUrl: String, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(fragment)
            .asGif()
            .centerCrop()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }
    // </editor-fold>

    // <editor-fold desc="加载圆形图片">
    fun loadCircleImage(activity: Activity, imageView: ImageView, imgUrl: String, borderSize: Int = 0, borderColor: Int = 0, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        // Cropping is left to the circle transformation, with no separate centerCrop; the defaults
        // of 0 pass a zero border size and zero colour.
        Glide.with(activity)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadCircleImage(fragment: Fragment, imageView: ImageView, imgUrl: String, borderSize: Int = 0, borderColor: Int = 0, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(fragment)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadCircleImage(context: Context, imageView: ImageView, imgUrl: String, borderSize: Int = 0, borderColor: Int = 0, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(context)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }


    // </editor-fold>

    // <editor-fold desc="加载圆角图片">
    fun loadRoundCornerImage(activity: Activity, imageView: ImageView, imgUrl: String, radius: Int = ScreenUtil.dip(BaseApplication.INSTANCE, 5), @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        // CenterCrop runs first, so the rounded corners are drawn on the cropped bounds rather
        // than the raw image; the default radius is 5 dp converted to pixels through the
        // application instance at call time.
        Glide.with(activity)
            .asDrawable()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0)))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadRoundCornerImage(fragment: Fragment, imageView: ImageView, imgUrl: String, radius: Int = ScreenUtil.dip(BaseApplication.INSTANCE, 5), @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(fragment)
            .asDrawable()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0)))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    fun loadRoundCornerImage(context: Context, imageView: ImageView, imgUrl: String, radius: Int = ScreenUtil.dip(BaseApplication.INSTANCE, 5), @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        Glide.with(context)
            .asDrawable()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(radius, 0)))
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }


    // </editor-fold>

    fun loadImageOrigin(context: Context, imageView: ImageView, imgUrl: String, @DrawableRes placeholder: Int = placeholderResId, @DrawableRes error: Int = errorResId) {
        // No transformation is requested, so the ImageView's own scale type decides how the image
        // is fitted.
        Glide.with(context)
            .asDrawable()
            .load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }


    /**
     * downloadOnly yields the cached source file; get() blocks the calling thread until it is
     * ready, so this belongs off the main thread.
     */
    fun getCacheImage(context: Context, imageUrl: String): File {
        return Glide.with(context).downloadOnly().load(imageUrl).submit().get()
    }


    /**
     * The annotation declares the two exceptions from the blocking get() for Java callers;
     * interruption or a failed load surfaces as one of them.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getCacheBitmap(context: Context, imageUrl: String): Bitmap {
        return Glide.with(context).asBitmap().load(imageUrl).submit().get()
    }
}
