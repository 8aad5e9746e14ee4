/*
 * Shows collected shops in a paged list, with each row holding a horizontal strip of that shop's
 * goods. The item-click, edit-mode and check-status flow matches the goods collection adapter. A
 * tap toggles selection in edit mode and otherwise opens the shop. refreshCheckStatus fills one
 * shared CheckStatusEntity, and getCheckedShopsId relies on its checkAny flag. Nested lists are
 * wired once per holder and refilled on each bind.
 */
package com.lorlara.pxjs.module.mine.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.mine.entity.CollectionEntity
import com.lorlara.pxjs.module.mine.ui.CheckStatusEntity
import com.lorlara.pxjs.utils.ImageUtils

class CollectionShopAdapter(private val onCheckChange: (CheckStatusEntity) -> Unit) :
        BaseQuickAdapter<CollectionEntity, CollectShopViewHolder>(R.layout.item_collection_shop), LoadMoreModule {

    /**
     * One shared instance, overwritten by refreshCheckStatus and handed to onCheckChange.
     */
    val checkStatus: CheckStatusEntity = CheckStatusEntity()

    /**
     * The setter redraws all rows so the ivCheck boxes follow the mode.
     */
    var editMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        setOnItemClickListener { _, _, position ->
            if (editMode) {
                data[position].shops?.apply {
                    // Entries without shops are left unchanged.
                    selected = !( data[position].shops?.selected ?: true)
                }
                notifyItemChanged(position)
                //刷新勾选状态
                refreshCheckStatus()
                onCheckChange(checkStatus)
            } else {
                val shopDetail = data[position].shops
                // The shop opens only when shops is present and its id is positive; otherwise the
                // tap does nothing.
                if (shopDetail != null && shopDetail.id > 0L) {
                    ShopActivity.open(context, shopDetail.shopName, shopDetail.id.toInt())
                }

            }
        }
    }

    /**
     * The nested horizontal list is set up once per created holder and bound to that holder's
     * productAdapter, so convert only has to swap data.
     */
    override fun onItemViewHolderCreated(viewHolder: CollectShopViewHolder, viewType: Int) {
        val rvCollectShop = viewHolder.getView<RecyclerView>(R.id.rvCollectionShop)
        rvCollectShop.layoutManager = LinearLayoutManager(rvCollectShop.context, RecyclerView.HORIZONTAL, false)
        rvCollectShop.adapter = viewHolder.productAdapter
    }

    override fun convert(holder: CollectShopViewHolder, item: CollectionEntity) {
        // Rows whose entry has no shops return early and keep the recycled view's earlier content.
        val shops = item.shops ?: return
        holder.setText(R.id.tvCollectShopName, shops.shopName)
                .setText(R.id.tvCollectionFansCount, "${shops.collectCount}人关注")
                .setText(R.id.tvCollectionGoodsCount, "在售商品${shops.goodsCount}")
                .setGone(R.id.ivCheck, !editMode)
                .setGone(R.id.tvCollectionShopWeek, !shops.weekNew)
        //店铺图片
        val ivCollectShop = holder.getView<ImageView>(R.id.ivCollectShop)
        // After the logo, the nested adapter's data is replaced with this shop's goods, and the
        // selection flag is mirrored onto the row view.
        ImageUtils.loadCircleImage(context, ivCollectShop, shops.shopImg)
        //商品
        holder.productAdapter.replaceData(shops.goods)
        holder.itemView.isSelected = shops.selected
    }

    /**
     * 刷新勾选状态
     * @param needCheckAll 需要改变勾选状态 且 改变勾选成状态 (true一般为全选、取消全选 点击)
     */
    fun refreshCheckStatus(needCheckAll: Boolean = false, checkAll: Boolean = false): CheckStatusEntity {
        // Null shops count as unchecked. An empty list yields allCheck=true and checkAny=false.
        var allCheck = true
        var checkAny = false
        data.forEach {
            // This applies the select-all or clear-all choice to every item before tallying, then
            // redraws all rows.
            if (needCheckAll) it.shops?.selected = checkAll
            if (it.shops?.selected == true) {
                checkAny = true
            } else {
                allCheck = false
            }
        }
        if (needCheckAll) notifyDataSetChanged()
        checkStatus.allCheck = allCheck
        checkStatus.checkAny = checkAny
        return checkStatus
    }

    //已勾选店铺id
    fun getCheckedShopsId(): String {
        // The result is empty unless the last refresh found a selection.
        var idStr = ""
        if (checkStatus.checkAny) {
            val idSb = StringBuilder()
            data.forEach {
                if (it.shops?.selected == true) {
                    // This joins entry ids, not shop ids, with commas; for example, entries 5 and
                    // 9 give "5,9" once the final comma is dropped.
                    idSb.append(it.id)
                    idSb.append(',')
                }
            }
            if (idSb.isNotEmpty()) {
                idSb.deleteCharAt(idSb.lastIndex)
            }
            idStr = idSb.toString()
        }
        return idStr
    }

}
