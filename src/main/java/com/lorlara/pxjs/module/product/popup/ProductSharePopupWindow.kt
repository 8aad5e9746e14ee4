/*
 * Bottom share sheet for a product. Three share buttons each send an option code to onClick and
 * close the sheet, and a dismiss button only closes it. onViewCreated caches the title, hint text
 * and QR frame views, and setShareEarn and setQRcode then update them. Before that caching the
 * views are null and both methods do nothing.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

/**
 * description : 商品详情分享组件
 */
class ProductSharePopupWindow(context: Context, private val onClick: (option: Int) -> Unit) :
    BasePopupWindow(context) {

    /**
     *商品id
     */
    var goodsId: Long = 0


    /**
     * 商品名称
     */
    var productName: String = ""

    /**
     * 商品价格
     */
    var productPrice: String = ""

    /**
     * 图片
     */
    var productImage: List<String> = ArrayList()

    /**
     * 链接
     */
    var shareUrl: String = ""

    /**
     * Null until onViewCreated finds them, so every use goes through a safe call.
     */
    private var tvShareTitle: TextView? = null
    private var tvShareContent: TextView? = null
    private var frameQrcode: FrameLayout? = null

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_product_share)


    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 300)

    override fun onCreateDismissAnimation(): Animation =
        getTranslateVerticalAnimation(0f, 1f, 300)

    override fun onViewCreated(contentView: View?) {
        if (contentView != null) {
            frameQrcode = contentView.findViewById(R.id.frame_qrcode)
            tvShareTitle = contentView.findViewById(R.id.tvShareTitle)
            tvShareContent = contentView.findViewById(R.id.tvShareContent)

            // Option codes are tvShareWx 0, tvShareCircle 1 and tvShareQRCode 2.
            contentView.findViewById<View>(R.id.tvShareWx).setOnClickListener {
                onClick(0)
                dismiss()
            }
            contentView.findViewById<View>(R.id.tvShareCircle).setOnClickListener {
                onClick(1)
                dismiss()
            }
            contentView.findViewById<View>(R.id.tvShareQRCode).setOnClickListener {
                onClick(2)
                dismiss()
            }
            contentView.findViewById<View>(R.id.btnShareDismiss).setOnClickListener {
                dismiss()
            }
        }
    }


    /**
     * The title reads 分享赚, then the amount, then 元哦, with only the amount enlarged 1.3 times and
     * tinted colorMain. For "5.20" the prefix ends at index 3, the amount fills 3 to 7, and both
     * spans cover [3, 7).
     */
    fun setShareEarn(shareEarn: String) {
        tvShareTitle?.run {
            val spanString = SpannableStringBuilder()
            spanString.append("分享赚")
            val colorSpan =
                ForegroundColorSpan(
                    ContextCompat.getColor(this@ProductSharePopupWindow.context, R.color.colorMain)
                )
            val colorStart = spanString.length
            val relativeSizeSpan = RelativeSizeSpan(1.3f)
            val start = spanString.length
            spanString.append(shareEarn)
            spanString.setSpan(
                relativeSizeSpan,
                start,
                spanString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // SPAN_INCLUSIVE_EXCLUSIVE keeps the spans from growing over 元哦, which is appended
            // right at their end index.
            spanString.setSpan(
                colorSpan,
                colorStart,
                spanString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spanString.append("元哦")
            // The builder is wrapped in an immutable SpannedString before it is set.
            text = SpannedString(spanString)
        }
        tvShareContent?.run {
            // The hint resource must carry a format specifier for shareEarn to appear, and
            // formatting uses the default locale.
            val string = this@ProductSharePopupWindow.context.getString(R.string.share_earn_hint)
            text = String.format(string, shareEarn)
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE for the QR frame.
     */
    fun setQRcode(visibility: Int) {
        frameQrcode?.visibility = visibility
    }

}
