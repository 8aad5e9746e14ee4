/*
 * Shows collected goods in a paged list where each row either opens a detail screen or, in edit
 * mode, toggles its own selection. Every toggle and every select-all request goes through
 * refreshCheckStatus. That method recomputes one shared CheckStatusEntity, which is then passed to
 * the constructor callback. getCheckedGoodsId reads the checkAny flag from that shared status, so
 * it should run after a refresh. Member-only price and tag styling is decided per row in convert.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.group.ui.GroupDetailActivity
import com.lorlara.pxjs.module.mine.entity.CollectionEntity
import com.lorlara.pxjs.module.mine.ui.CheckStatusEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * onCheckChange is called after every edit-mode toggle, receiving the freshly recomputed
 * checkStatus.
 */
class CollectionGoodsAdapter(private val onCheckChange: (CheckStatusEntity) -> Unit) : BaseQuickAdapter<CollectionEntity, BaseViewHolder>(R.layout.item_collection_goods), LoadMoreModule {
    /**
     * This is read once, when the adapter is created, and only gates the share-earn tag; the price
     * line in convert asks AccountManager again on each bind.
     */
    private val isMember: Boolean = AccountManager.isMember()
    /**
     * This is a single mutable instance that is reused; refreshCheckStatus overwrites its fields
     * and returns this same object.
     */
    val checkStatus: CheckStatusEntity = CheckStatusEntity()
    /**
     * Rebinding every row is what shows or hides the ivCheck boxes when the mode flips.
     */
    var editMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Taps on these two tags are reported as child clicks, not through the item click handler
        // below.
        addChildClickViewIds(R.id.tvCollectionTagMatter, R.id.tvCollectionTagShareEarn)
        setOnItemClickListener { _, _, position ->
            if (editMode) {
                // A row whose goods is null is not toggled; the `?: true` fallback only matters
                // when goods is null, and then apply does not run.
                data[position].goods?.apply {
                    selected = !( data[position].goods?.selected ?: true)
                }
                // The status is recomputed before the callback, so the listener never sees a stale
                // allCheck or checkAny.
                notifyItemChanged(position)
                //刷新勾选状态
                refreshCheckStatus()
                onCheckChange(checkStatus)
            } else {
                // Any non-zero type opens the group screen with the id as a string, or "0" when
                // goods is missing; type 0 opens product detail with an Int id, or 0.
                if (data[position].type != 0){//集客商品 点击进集客商品
                    GroupDetailActivity.normalProduct(context,data[position].goods?.id?.toString() ?: "0")
                    return@setOnItemClickListener
                }
                ProductDetailActivity.normalProduct(context, data[position].goods?.id?.toInt() ?: 0, true)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: CollectionEntity) {
        // Entries without goods return early, so their recycled row keeps whatever the previous
        // binding set.
        val goods = item.goods ?: return
        holder.setText(R.id.tvCollectionGoodsName, goods.goodsName)
                .setVisible(R.id.tvCateProductTag, goods.isNew == "1")
                .setText(R.id.tvCollectionGoodsPrice, SpanUtil.setMoneySymbol(goods.price, true))
                .setText(R.id.tvCollectionGoodsShopName, goods.shopName)
                .setGone(R.id.ivCheck, !editMode)
        val ivProduct = holder.getView<ImageView>(R.id.ivCollectionGoods)
        ImageUtils.loadRoundCornerImage(context, ivProduct, goods.image)
        // The selection flag is mirrored onto the row view's selected state on every bind.
        holder.itemView.isSelected = goods.selected
        //市场价
        val tvMarketPrice = holder.getView<TextView>(R.id.tvCollectionGoodsMarketPrice)
        // Share-earn is shown only when the user is a member and shareEarn is neither empty nor
        // "0"; for example, a member with shareEarn "0" sees the struck-through market price
        // instead.
        if (AccountManager.isMember() && goods.shareEarn.isNotEmpty() && goods.shareEarn != "0") {//显示分享赚
            tvMarketPrice.setTextColor(ContextCompat.getColor(tvMarketPrice.context, R.color.colorMain))
            // Assigning flags outright clears any strike-through left by an earlier binding of
            // this recycled view.
            tvMarketPrice.paint.flags = Paint.ANTI_ALIAS_FLAG
            tvMarketPrice.text = SpanUtil.setPrefixMoneyStr(money = goods.shareEarn)
        } else {
            tvMarketPrice.setTextColor(ContextCompat.getColor(tvMarketPrice.context, R.color.colorLightText))
            // This assignment drops ANTI_ALIAS_FLAG, which is why the next line turns
            // anti-aliasing back on.
            tvMarketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中间横线
            tvMarketPrice.paint.isAntiAlias = true
            tvMarketPrice.text = SpanUtil.setMoneySymbol(goods.marketPrice)
        }
        //分享赚标签
        var goneShareEarnTag = true
        // The tag shows only when both conditions hold; every other case leaves it gone.
        if (isMember && goods.shareSwitch == 1) {//用户为会员且开通分享收益显示标签
            goneShareEarnTag = false
        }
        // The matter tag is hidden only when shareContent and shareImages are both empty.
        holder.setGone(R.id.tvCollectionTagShareEarn, goneShareEarnTag)
                .setGone(R.id.tvCollectionTagMatter, goods.shareContent.isEmpty() && goods.shareImages.isEmpty())
    }

    /**
     * 刷新勾选状态
     * @param needCheckAll 需要改变勾选状态 且 改变勾选成状态 (true一般为全选、取消全选 点击)
     */
    fun refreshCheckStatus(needCheckAll: Boolean = false, checkAll: Boolean = false): CheckStatusEntity {
        // Entries with null goods count as unchecked and clear allCheck. For example, if the rows
        // are selected, selected, unselected, the result is allCheck=false and checkAny=true. An
        // empty list gives allCheck=true and checkAny=false.
        var allCheck = true
        var checkAny = false
        data.forEach {
            // When needCheckAll is true, each item is forced to checkAll before being counted, and
            // afterwards the whole list is redrawn.
            if (needCheckAll) it.goods?.selected = checkAll
            if (it.goods?.selected == true) checkAny = true
            else {
                allCheck = false
            }
        }
        if (needCheckAll) notifyDataSetChanged()
        checkStatus.allCheck = allCheck
        checkStatus.checkAny = checkAny
        return checkStatus
    }

    //获取已勾选商品id
    fun getCheckedGoodsId(): String {
        // The result stays empty unless the last refresh found a selection.
        var checkId = ""
        if (checkStatus.checkAny) {
            val rs = StringBuilder()
            data.forEach {
                // This appends the collection entry's id, not the goods id; for example, selected
                // entries 3 and 7 give "3,7" once the trailing comma is removed.
                if (it.goods?.selected == true) rs.append(it.id).append(',')
            }
            if (rs.isNotEmpty()) {
                rs.deleteCharAt(rs.lastIndex)
            }
            checkId = rs.toString()
        }
        return checkId
    }

}
