/*
 * Implements the image viewer's loader with Glide: the uri is loaded into the view, and errorRes
 * is shown when loading fails.
 */
package com.lorlara.pxjs.widget.watcher

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideSimpleLoader : ImageWatcher.Loader {
    override fun load(context: Context, uri: Uri, view: ImageView, errorRes: Int) {
        Glide.with(context).load(uri).error(errorRes).into(view)
    }
}
