/*
 * Binds VIDEO-type banner items into a GSY video player. onViewHolderCreated styles each player
 * once, when its holder is made, and installs a fresh ImageView as the thumbnail. convert then
 * runs on every bind, loading imageUrl into that thumbnail and handing videoUrl to the player.
 */
package com.lorlara.pxjs.module.product.adapter

import android.widget.ImageView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.widget.CustomGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class BannerVideoProvider : BaseItemProvider<BannerUIEntity>() {

    override val itemViewType: Int
        get() = BannerUIEntity.VIDEO

    override val layoutId: Int
        get() = R.layout.item_product_banner_video

    override fun convert(helper: BaseViewHolder, data: BannerUIEntity) {
        data.imageUrl?.also { imageUrl ->
            ImageUtils.loadImage(context, helper.getView<StandardGSYVideoPlayer>(R.id.productVideo).thumbImageView as ImageView, imageUrl)
        }
        data.videoUrl?.also { videoUrl ->
            helper.getView<CustomGSYVideoPlayer>(R.id.productVideo).setUpLazy(videoUrl, true, null,
                    null, null)
        }
    }

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        val productVideo = viewHolder.getView<StandardGSYVideoPlayer>(R.id.productVideo)
        val params = productVideo.layoutParams
        // The height is set to the screen width in pixels, for example 1080 px on a screen 1080 px
        // wide, so the slide height follows the device width.
        params.height = ScreenUtil.getScreenWidth(productVideo.context)
        // convert casts thumbImageView to ImageView, so it depends on this replacement being in
        // place before any bind.
        productVideo.thumbImageView = ImageView(productVideo.context)
        productVideo.thumbImageViewLayout.isVisible = true
        // The start button is fixed at 36 dp square, converted to pixels for the screen density.
        productVideo.startButton.layoutParams.width = ScreenUtil.dip(productVideo.context, 36)
        productVideo.startButton.layoutParams.height = ScreenUtil.dip(productVideo.context, 36)
        productVideo.titleTextView.isVisible = false
        productVideo.backButton.isVisible = false
        productVideo.fullscreenButton.isVisible = false

        productVideo.setIsTouchWiget(false)
    }
}
