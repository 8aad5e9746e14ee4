// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Loads [model] (URL string, drawable resource id, Uri, File, ...) into this view with Glide. */
fun ImageView.loadImage(model: Any?) {
    Glide.with(this).load(model).into(this)
}

/** Like [loadImage], centre-cropped with corners rounded by [radiusDp] dp. */
fun ImageView.loadRoundImage(model: Any?, radiusDp: Int = 8) {
    val radiusPx = (radiusDp * resources.displayMetrics.density).toInt().coerceAtLeast(1)
    Glide.with(this).load(model).transform(CenterCrop(), RoundedCorners(radiusPx)).into(this)
}
