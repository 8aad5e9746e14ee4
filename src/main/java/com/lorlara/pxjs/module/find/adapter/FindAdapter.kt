/*
 * Binds article cards in a load-more list, and a tap opens FindArticleDetailActivity with the
 * article's id. Each cover bitmap is fetched on an io thread and set on the main thread, with its
 * height scaled to itemWidth. The pending fetch is kept in the image view's tag, so rebinding a
 * recycled view disposes the old fetch first. An optional goods block and an optional user row
 * come from the item's nested data.
 */
package com.lorlara.pxjs.module.find.adapter

import android.graphics.Bitmap
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.entity.FindArticleEntity
import com.lorlara.pxjs.module.find.ui.FindArticleDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FindAdapter :
    BaseQuickAdapter<FindArticleEntity, BaseViewHolder>(R.layout.item_find),
    LoadMoreModule {

    private var itemWidth: Int = 0

    init {
        setOnItemClickListener { _, _, position ->
            val entity = data[position]
            FindArticleDetailActivity.openDetail(context, entity.id)
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Gives half of the screen width minus 30dp. For example, 1080px at density 3 gives (1080
        // − 90) / 2 = 495. Every holder sets the same value.
        itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip(context, 30)) / 2
    }

    override fun convert(helper: BaseViewHolder, item: FindArticleEntity) {
        val imageView = helper.setText(R.id.tvFindTitle, item.content)
            .setText(R.id.tvFindViewCount, item.visit.toString())
            .getView<ImageView>(R.id.ivFind)
        (imageView.getTag(R.id.ivFind) as? Disposable)?.dispose()
        // The fetch emits one bitmap and never completes; the subscriber runs on the main thread.
        val disposable = Observable.create<Bitmap> {
            val bitmap = ImageUtils.getCacheBitmap(context, item.images)
            it.onNext(bitmap)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val params = imageView.layoutParams
                // Keeps the bitmap's aspect ratio at the column width. For example, a 600×800
                // bitmap at width 495 gives 495 * 800 / 600 = 660. The multiply comes first so
                // integer division loses less.
                params.height = itemWidth * it.height / it.width
                imageView.setImageBitmap(it)
            }
        // Stored so the next bind of this recycled view can dispose this fetch before it sets a
        // stale bitmap.
        imageView.setTag(R.id.ivFind, disposable)

        helper.setGone(R.id.groupGoods, item.goods == null)
        item.goods?.let { goods ->
            val imageGoods = helper.setText(R.id.tvFindGoodsName, goods.goodsName)
                .setText(R.id.tvFindGoodsPrice, SpanUtil.setMoneySymbol(goods.price, true))
                .getView<ImageView>(R.id.ivFindGoods)
            ImageUtils.loadRoundCornerImage(context, imageGoods, goods.image)
            val tvEarn = helper.getView<TextView>(R.id.tvFindGoodsEarn)
            // Members see the share earnings only when the value is non-empty and not "0".
            // Everyone else sees the struck-through market price.
            if (AccountManager.isMember && goods.shareEarn.isNotEmpty() && goods.shareEarn != "0") {
                tvEarn.setTextColor(ContextCompat.getColor(tvEarn.context, R.color.colorMain))
                tvEarn.paint.apply {
                    // Assigning flags replaces them all, which clears a strike-through left by an
                    // earlier bind of this recycled view.
                    flags = Paint.ANTI_ALIAS_FLAG
                }
                tvEarn.text = SpanUtil.setPrefixMoneyStr(money = goods.shareEarn)
            } else {
                tvEarn.setTextColor(ContextCompat.getColor(tvEarn.context, R.color.colorLightText))
                tvEarn.paint.apply {
                    //中划线
                    flags = Paint.STRIKE_THRU_TEXT_FLAG
                    // The flags assignment above dropped anti-aliasing, so it is turned on again
                    // here.
                    isAntiAlias = true
                }
                tvEarn.text = SpanUtil.setMoneySymbol(goods.marketPrice)
            }
        }
        item.user?.let { user ->
            val view = helper.setText(R.id.tvFindUserName, user.nickname)
                .getView<ImageView>(R.id.ivFindGoodsUser)
            ImageUtils.loadCircleImage(context, view, user.avatar)
        }
    }
}
