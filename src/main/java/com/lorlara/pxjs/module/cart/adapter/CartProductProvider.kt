/*
 * Binds one product row of the cart list and turns its quantity, checkbox, delete and product-area
 * actions into calls on the optional listener. Quantity editing has four paths: the text watcher
 * set up once per holder limits what is typed, and the editor action and the minus and plus
 * buttons each report the current number to numberChange with a type code. Every path finds its
 * row through the holder's live layout position and reads storeCount from that row's entity,
 * falling back to 9999. convert only fills views; selection state lives on the entity and is
 * flipped in onChildClick.
 */
package com.lorlara.pxjs.module.cart.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.entity.CartProductEntity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper
import com.lorlara.pxjs.widget.SwipeMenuLayout
import razerdp.util.KeyboardUtils

class CartProductProvider(val listener: OnCartItemSelectedListener?) : BaseNodeProvider() {

    override val itemViewType = CartAdapter.TYPE_PRODUCT

    override val layoutId = R.layout.item_cart_product

    init {
        // Only these three ids reach onChildClick below; the quantity buttons are wired directly
        // in convert.
        addChildClickViewIds(R.id.cbCartCheck, R.id.viewProduct, R.id.tvDelete)
    }

    /**
     * Runs once per view holder, so these listeners are not stacked again when a recycled row is
     * rebound.
     */
    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        val etNum = viewHolder.getView<EditText>(R.id.etNum)
        etNum.addTextChangedListener(TextWatcherWrapper { sb ->
            val length = sb?.length ?: 0
            // Setting "1" fires the watcher again, and that pass goes through the stock check
            // below.
            if (sb == null || length <= 0) {
                etNum.setText("1")
            } else if (length > 1 && sb.startsWith('0')) {
                sb.delete(0, 1)
            } else {
                // The entity is looked up when the text changes, so a recycled holder checks the
                // row it shows now; if the entity cannot be found, the limit is 9999.
                val data =
                    getAdapter()?.data?.get(viewHolder.layoutPosition) as? CartProductEntity
                val maxCount = data?.storeCount ?: 9999

                val inputCount = sb.toString().toInt()
                // With storeCount 20, typing "35" replaces the whole text with "20".
                if (maxCount < inputCount) {
                    val len = sb.length
                    sb.replace(0, len, "$maxCount")
                }
            }
            // Keeps the cursor at the end after the text was reset or trimmed above.
            etNum.setSelection(etNum.text.length)
        })

        // The number is reported with type code 2 for any editor action, but the action counts as
        // handled only for IME_ACTION_DONE.
        etNum.setOnEditorActionListener { _, actionId, _ ->
            val sendDone = actionId == EditorInfo.IME_ACTION_DONE
            val strNum = etNum.text.toString()
            // An empty field is reported as 0.
            listener?.numberChange(
                viewHolder.layoutPosition,
                2,
                if (strNum.isNotEmpty()) (strNum.toInt()) else 0,
                (getAdapter()?.data?.get(viewHolder.layoutPosition) as? CartProductEntity)?.storeCount
                    ?: 9999
            )
            if (sendDone && etNum.hasFocus()) {
                etNum.clearFocus()
            }
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(etNum)
            }
            sendDone
        }

        // Closes the keyboard when the field loses focus by any means, including the clearFocus
        // calls in the buttons.
        etNum.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && KeyboardUtils.isOpen()) {
                KeyboardUtils.close(etNum)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // Nodes that are not product entities are left unbound.
        val entity = data as? CartProductEntity ?: return
        helper.setText(R.id.tvCartProductName, entity.goodsName)
            .setText(
                R.id.tvCartProductSpec,
                entity.specName.ifEmpty { context.getString(R.string.default_spec_value) })
            .setText(R.id.tvCartProductPrice, SpanUtil.setMoneySymbol(entity.goodsPrice, true))
            .setText(R.id.etNum, entity.goodsNumber.toString())
            .setGone(R.id.tvCartProductTag, !TextUtils.equals(entity.isNew, "1"))
            .setGone(R.id.viewCartMask, entity.isGoodsOnSale)
            .setGone(R.id.tvMask, entity.isGoodsOnSale)

        val ivImage = helper.getView<ImageView>(R.id.ivCartShopProduct)
        ImageUtils.loadRoundCornerImage(context, ivImage, entity.image)


        //对选中状态
        val cbCartCheck = helper.getView<CheckBox>((R.id.cbCartCheck))
        cbCartCheck.isChecked = entity.selected

        //购物车原价与分享价
        val tvCartProductEarn = helper.getView<TextView>(R.id.tvCartProductEarn)
        // Non-members, and members whose shareEarn is empty or "0", see the market price struck
        // through in the light colour; the other branch shows the share earning instead.
        if (!AccountManager.isMember || entity.shareEarn.isEmpty() || entity.shareEarn == "0") {
            tvCartProductEarn.setTextColor(
                ContextCompat.getColor(
                    tvCartProductEarn.context,
                    R.color.colorLightText
                )
            )

            //加删除线
            tvCartProductEarn.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The flags assignment just above replaced every paint flag, so anti-aliasing has to
            // be turned back on.
            tvCartProductEarn.paint.isAntiAlias = true // 设置抗锯齿

            tvCartProductEarn.text = SpanUtil.setMoneySymbol(entity.marketPrice)
        } else {
            // Both colour and flags are set again because a recycled view may still carry the
            // other branch's style.
            tvCartProductEarn.setTextColor(
                ContextCompat.getColor(
                    tvCartProductEarn.context,
                    R.color.colorMain
                )
            )
            //去掉删除线
            tvCartProductEarn.paint.flags = Paint.ANTI_ALIAS_FLAG
            // Assigning only ANTI_ALIAS_FLAG above is what removes a strike-through left from an
            // earlier binding.
            tvCartProductEarn.text = SpanUtil.setPrefixMoneyStr(money = entity.shareEarn)
        }

        // 对按钮数量
        val etNum = helper.getView<EditText>(R.id.etNum)

        //减少数量
        val ivNumMinus = helper.getView<View>(R.id.tvMinus)
        // Recycled views keep their first listener, so the stock limit is looked up from the
        // row at click time; the position is read live from helper.
        if (!ivNumMinus.hasOnClickListeners()) {
            ivNumMinus.setOnClickListener {
                // Focus is cleared before reading the number, so the value sent is what is shown
                // when the button is tapped; type code 0 marks the minus button.
                etNum.clearFocus()
                if (KeyboardUtils.isOpen()) {
                    KeyboardUtils.close(etNum)
                }
                // An empty field is sent as 0.
                val strNum = etNum.text?.toString()
                listener?.numberChange(
                    helper.layoutPosition, 0, if (strNum.isNullOrEmpty()) 0 else
                        (strNum.toInt()),
                    (getAdapter()?.data?.get(helper.layoutPosition) as? CartProductEntity)?.storeCount
                        ?: 9999
                )
            }
        }

        //添加数量
        val ivNumPlus = helper.getView<View>(R.id.tvPlus)
        if (!ivNumPlus.hasOnClickListeners()) {
            // Works like the minus button but sends type code 1.
            ivNumPlus.setOnClickListener {
                etNum.clearFocus()
                val strNum = etNum.text?.toString()
                if (KeyboardUtils.isOpen()) {
                    KeyboardUtils.close(etNum)
                }
                listener?.numberChange(
                    helper.layoutPosition,
                    1,
                    if (strNum.isNullOrEmpty()) 0 else strNum.toInt(),
                    (getAdapter()?.data?.get(helper.layoutPosition) as? CartProductEntity)?.storeCount
                        ?: 9999
                )
            }
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val entity = data as? CartProductEntity ?: return
        when (view.id) {
            R.id.cbCartCheck -> {
                // Only the entity flag is changed here; the checkbox picks it up on the next
                // convert, and changed() lets the listener react to the new selection.
                entity.selected = !entity.selected
                listener?.changed()
            }

            R.id.tvDelete -> {
                // The swipe menu is closed before the listener is told, so it is not left open on
                // this row.
                helper.getView<SwipeMenuLayout>(R.id.viewSwipe).quickClose()
                listener?.itemDelete(position)
            }

            R.id.viewProduct -> {
                listener?.itemClick(position, entity)
            }
        }
    }
}
