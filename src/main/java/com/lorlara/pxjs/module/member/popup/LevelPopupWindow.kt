/*
 * Shows a centered level description popup whose text the caller fills in through setLevelText,
 * which returns the popup so the call can be chained.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

class LevelPopupWindow(context: Context) : BasePopupWindow(context) {
    private lateinit var tvLevel: TextView

    init {
        popupGravity = Gravity.CENTER
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_level_desc)

    override fun onViewCreated(contentView: View?) {
        tvLevel = findViewById(R.id.tvLevel)
    }

    /**
     * Needs onViewCreated to have assigned tvLevel first, otherwise reading the lateinit field
     * throws.
     */
    fun setLevelText(content: String): LevelPopupWindow {
        tvLevel.text = content
        return this
    }
}
