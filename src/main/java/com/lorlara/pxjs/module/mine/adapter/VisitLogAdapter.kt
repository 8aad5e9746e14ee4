/*
 * Binds a paged list of VisitLogEntity rows into item_visit_log and tracks per-row selection for
 * an edit mode. Turning editMode on or off redraws every row so the checkbox appears or hides.
 * Tapping the checkbox child view flips that row's selected flag and redraws the row.
 * refreshSelectStatus rebuilds the shared checkStatusEntity from the rows' flags, and can first
 * force every row to one value. getSelectedIds joins the ids of the selected rows into one string
 * for the caller.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltazo.mvvm.ext.util.toJson
import com.raltazo.mvvm.util.LogUtils
import com.raltazo.mvvm.util.loadImage
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.entity.CartSelectedEntity
import com.lorlara.pxjs.module.mine.entity.VisitLogEntity
import com.lorlara.pxjs.utils.ImageUtils

class VisitLogAdapter :
    BaseQuickAdapter<VisitLogEntity, BaseViewHolder>(R.layout.item_visit_log),
    LoadMoreModule {
    /**
     * Only a real change triggers a full redraw; setting the same value again does nothing.
     */
    var editMode: Boolean = false
        set(value) {
            if (field != value) {
                notifyDataSetChanged()
                field = value
            }
        }

    init {
        setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Every child click redraws its row, but only the checkbox toggles the selected
                // flag.
                if (view.id == R.id.ivCheck) {
                    data[position].selected = !data[position].selected
                }
                notifyItemChanged(position)
            }
        })
    }

    /**
     * Summary written by refreshSelectStatus; the click listener above does not update it, so
     * callers run that method before reading it.
     */
    val checkStatusEntity = CartSelectedEntity()

    override fun convert(helper: BaseViewHolder, item: VisitLogEntity) {
        // A missing price shows as 0.0, and the tag view is shown only when isNew is exactly "1".
        val view = helper.setText(R.id.tvVisitName, item.goodsName)
            .setText(R.id.tvVisitPrice, SpanUtil.setMoneySymbol(item.price ?: "0.0", true))
            .setGone(R.id.ivCheck, !editMode)
            .setGone(R.id.tvVisitTag, item.isNew != "1")
            .getView<ImageView>(R.id.ivVisit)
        ImageUtils.loadRoundCornerImage(context, view, item.image)
        helper.getView<ImageView>(R.id.ivCheck)
            .loadImage(if (item.selected) R.drawable.check_box_checked else R.drawable.check_box_normal)
        val tvEarn = helper.getView<TextView>(R.id.tvVisitEarn)
        // Members with a non-empty shareEarn other than "0" see their earning in the main color;
        // everyone else sees the market price struck through.
        if (AccountManager.isMember() && item.shareEarn.isNotEmpty() && item.shareEarn != "0") {
            tvEarn.setTextColor(
                ContextCompat.getColor(
                    tvEarn.context,
                    R.color.colorMain
                )
            )
            // Assigning the flags outright, rather than adding to them, clears any strike-through
            // left on a recycled view by an earlier row.
            tvEarn.paint.flags = Paint.ANTI_ALIAS_FLAG
            tvEarn.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
        } else {
            tvEarn.setTextColor(
                ContextCompat.getColor(
                    tvEarn.context,
                    R.color.colorLightText
                )
            )
            // This replaces the anti-alias flag, so anti-aliasing is turned back on separately on
            // the next line.
            tvEarn.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvEarn.paint.isAntiAlias = true
            tvEarn.text = SpanUtil.setMoneySymbol(item.marketPrice)
        }
    }

    /**
     *
     * @param needAllCheck 需要设置所有
     * @param allCheck 所有选中
     */
    fun refreshSelectStatus(needAllCheck: Boolean = false, allCheck: Boolean = false) {
        // Start from all-selected and none-selected so one pass can disprove each; with no rows,
        // allSelected stays true and selectAny stays false.
        checkStatusEntity.allSelected = true
        checkStatusEntity.selectAny = false
        LogUtils.debugInfo("xxxxx:" + data.toJson())
        // Example: three rows with two selected give allSelected false and selectAny true; with
        // needAllCheck and allCheck both true, every row is selected first, giving true and true.
        data.forEach {
            if (needAllCheck) {
                it.selected = allCheck
            }
            if (!it.selected) {
                checkStatusEntity.allSelected = false
            } else {
                checkStatusEntity.selectAny = true
            }
        }
        // Only a forced change alters rows without a per-row redraw, so only then is the whole
        // list redrawn.
        if (needAllCheck) {
            notifyDataSetChanged()
        }
    }

    /**
     * Selected ids 3 and 7 give "3,7"; with none selected the result is an empty string.
     */
    fun getSelectedIds(): String {
        val ids = StringBuilder()
        data.forEach {
            if (it.selected) {
                ids.append(it.id).append(",")
            }
        }
        // Drops the trailing comma left after the last id.
        if (ids.isNotEmpty()) {
            ids.deleteCharAt(ids.lastIndex)
        }
        return ids.toString()
    }
}
