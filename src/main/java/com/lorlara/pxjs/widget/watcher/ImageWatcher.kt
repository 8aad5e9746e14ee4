/*
 * Shows a list of image uris as swipeable full-screen pages. show replaces the list and jumps to
 * one page; the pager then binds each page's ImageView through the Loader given to setLoader, with
 * the resource from setErrorImageRes. A tap on a page hands its position and uri to the listener
 * with the STATE_EXIT_HIDDEN tag. Set the loader and listener before show, because binding and
 * taps read them only when they happen.
 */
package com.lorlara.pxjs.widget.watcher

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Full-screen pager of images; a tap on an image reports [STATE_EXIT_HIDDEN] to the listener.
 */
class ImageWatcher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        /**
         * The only action tag this class sends, and only on a tap.
         */
        const val STATE_EXIT_HIDDEN = 4
    }

    /** Loads one image into a view. */
    interface Loader {
        fun load(context: Context, uri: Uri, view: ImageView, errorRes: Int)
    }

    interface OnStateChangedListener {
        fun onStateChanged(imageWatcher: ImageWatcher, position: Int, uri: Uri, actionTag: Int)
        fun onStateChangeUpdate(imageWatcher: ImageWatcher, clicked: ImageView, position: Int, uri: Uri, animatedValue: Float, actionTag: Int)
    }

    private val pager = ViewPager2(context)
    private var loader: Loader? = null
    private var errorRes = 0
    private var listener: OnStateChangedListener? = null
    private var uris: List<Uri> = emptyList()

    val currentPosition: Int get() = pager.currentItem

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val image = holder.itemView as ImageView
                // With no loader set, the page is bound but stays blank. The uri is read from the
                // current list at the bound position.
                loader?.load(context, uris[position], image, errorRes)
                image.setOnClickListener {
                    // position is the one captured when the page was bound, so the tap reports
                    // that page.
                    listener?.onStateChanged(this@ImageWatcher, position, uris[position], STATE_EXIT_HIDDEN)
                }
            }

            override fun getItemCount() = uris.size
        }
    }

    fun setLoader(loader: Loader) {
        this.loader = loader
    }

    fun setDetachAffirmative() {}

    /**
     * Top padding moves the pager below a translucent status bar of that height.
     */
    fun setTranslucentStatus(statusBarHeight: Int) {
        setPadding(0, statusBarHeight, 0, 0)
    }

    fun setErrorImageRes(resId: Int) {
        errorRes = resId
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener) {
        this.listener = listener
    }

    fun show(list: List<Uri>, index: Int) {
        // The adapter reads uris on every bind, so notifyDataSetChanged must follow the swap.
        // Passing false makes the jump without a scroll animation.
        uris = list
        pager.adapter?.notifyDataSetChanged()
        pager.setCurrentItem(index, false)
    }

    /** Nothing is left open inside the viewer, so back always leaves it. */
    fun handleBackPressed(): Boolean = true
}
