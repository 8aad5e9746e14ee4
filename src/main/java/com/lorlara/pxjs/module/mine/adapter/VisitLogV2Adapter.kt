/*
 * Binds VisitLogEntity rows into the same item_visit_log layout on top of MultiChoiceAdapter,
 * keeping its own copy of the rows in mList. setData replaces the rows and addData appends to
 * them, and both redraw the whole list. Row content is filled in the payload overload of
 * onBindViewHolder after the parent adapter has run. setActive draws the checkbox for the
 * selection state the parent reports. editMode and the click listener are plain fields that
 * trigger no redraw of their own.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.util.loadRoundImage
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.VisitLogEntity
import com.lorlara.pxjs.widget.MultiChoiceAdapter

class VisitLogV2Adapter : MultiChoiceAdapter<VisitLogV2Adapter.UnShippedListViewHolder>() {

    /**
     * Both callbacks receive the row index.
     */
    interface UnShippedClickListener {
        fun onChangeNumberListener(index: Int)
        fun onUnShippedClickListener(index: Int)
    }

    /**
     * There is no setter here, so a change shows only once rows are rebound, for example after
     * setData or addData.
     */
    var editMode: Boolean = false

    var ll: UnShippedClickListener? = null

    /**
     * Backing list for getItemCount and for binding; setData and addData change it and then
     * redraw.
     */
    val mList = ArrayList<VisitLogEntity>()


    fun setData(list: List<VisitLogEntity>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<VisitLogEntity>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Views are looked up once per holder, and each stays null if the layout lacks that id.
     */
    class UnShippedListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivCheck: ImageView? = view.findViewById(R.id.ivCheck)
        var ivVisit: ImageView? = view.findViewById(R.id.ivVisit)
        var tvVisitPrice: TextView? = view.findViewById(R.id.tvVisitPrice)
        var tvVisitName: TextView? = view.findViewById(R.id.tvVisitName)
        var tvVisitTag: TextView? = view.findViewById(R.id.tvVisitTag)
        var tvVisitEarn: TextView? = view.findViewById(R.id.tvVisitEarn)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Only swaps the checkbox image; whether the checkbox is visible is set during binding from
     * editMode.
     */
    override fun setActive(view: View, state: Boolean, position: Int) {
        val image: ImageView = view.findViewById(R.id.ivCheck)
        image.setImageResource(if (state) R.drawable.check_box_checked else R.drawable.check_box_normal)

    }

    override fun onBindViewHolder(
        holder: UnShippedListViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The parent runs first, then the row fields are filled from mList at the same position.
        super.onBindViewHolder(holder, position, payloads)
        val item = mList[position]
        holder.tvVisitName?.text = item.goodsName
        holder.tvVisitPrice?.text = SpanUtil.setMoneySymbol(item.price ?: "0.0", true)
        holder.ivCheck?.isVisible = editMode
        holder.ivVisit?.loadRoundImage(item.image)
        // The earn view is required here, unlike the other views, whose updates are skipped when
        // they are absent.
        val tvEarn = holder.tvVisitEarn!!
        if (AccountManager.isMember() && item.shareEarn.isNotEmpty() && item.shareEarn != "0") {
            tvEarn.setTextColor(
                ContextCompat.getColor(
                    tvEarn.context,
                    R.color.colorMain
                )
            )
            // Replacing the flags clears any strike-through left by a previous row on this
            // recycled holder.
            tvEarn.paint.flags = Paint.ANTI_ALIAS_FLAG
            tvEarn.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
        } else {
            tvEarn.setTextColor(
                ContextCompat.getColor(
                    tvEarn.context,
                    R.color.colorLightText
                )
            )
            // This overwrites the anti-alias flag, so anti-aliasing is restored on the next line.
            tvEarn.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvEarn.paint.isAntiAlias = true
            tvEarn.text = SpanUtil.setMoneySymbol(item.marketPrice)
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UnShippedListViewHolder {
        return UnShippedListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_visit_log, parent, false)
        )
    }

    /**
     * Left empty because all binding happens in the payload overload above.
     */
    override fun onBindViewHolder(holder: UnShippedListViewHolder, position: Int) {

    }

    /**
     * Replaces any earlier listener.
     */
    fun setShippedClickListener(lll: UnShippedClickListener) {
        this.ll = lll
    }

}
