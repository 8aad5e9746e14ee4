/*
 * Renders menu entries as a title with an icon drawn above its text, and reports taps on that
 * title as child clicks.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.MineCateEntity

class MineCateAdapter : BaseQuickAdapter<MineCateEntity, BaseViewHolder>(R.layout.item_mine_cate) {

    init {
        addChildClickViewIds(com.raltazo.mvvm.R.id.tvTitle)
    }

    override fun convert(helper: BaseViewHolder, item: MineCateEntity) {
        val drawable = ContextCompat.getDrawable(context, item.resId)
        drawable?.let {
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set
            // to its intrinsic size first. If getDrawable returns null, the title text is not set
            // either.
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            helper
                .setText(com.raltazo.mvvm.R.id.tvTitle, item.name)
                .getView<TextView>(com.raltazo.mvvm.R.id.tvTitle)
                .setCompoundDrawablesRelative(null, it, null, null)
        }
    }
}
