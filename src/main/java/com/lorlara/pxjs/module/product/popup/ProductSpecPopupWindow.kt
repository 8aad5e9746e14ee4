/*
 * Shows a bottom popup where the user picks one value per product spec and a quantity, then buys,
 * adds to cart or reports the choice. initData marks the first value of each spec as selected.
 * chooseSelectedSpec then joins the ids of the selected values into a key and finds the matching
 * price entry. fillData stores that entry in selectSpec and redraws the image, price, earnings,
 * stock and summary. Each value click repeats this matching. Every button reads the quantity from
 * etNum and passes selectSpec's id, or 0, to buyNow, addCart or the change callback. fillData
 * dereferences ivSpec with !!, so initData and setEmptyData need onViewCreated to have run first.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.graphics.Paint
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.OnSpecValueClickListener
import com.lorlara.pxjs.module.product.adapter.ProductSpecAdapter
import com.lorlara.pxjs.module.product.entity.SpecEntity
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper

import razerdp.basepopup.BasePopupWindow

/**
 * buyNow and addCart both receive the chosen price entry's id, or 0 when there is none, plus the
 * quantity entered.
 */
class ProductSpecPopupWindow(
    context: Context,
    private val buyNow: (productSpecId: Int?, num: Int) -> Unit,
    private val addCart: (productSpecId: Int?, num: Int) -> Unit
) :
    BasePopupWindow(context) {

    private var specList: MutableList<SpecEntity>? = null
    private var specPriceList: List<SpecPriceEntity>? = null
    /**
     * Holds the price entry matching the current value combination, or null. Every button and the
     * stock clamp on the quantity read it.
     */
    internal var selectSpec: SpecPriceEntity? = null
    /**
     * A reused buffer that chooseSelectedSpec clears on each call.
     */
    private val valueIdBuilder = StringBuilder()

    private var ivSpec: ImageView? = null
    private var tvPrice: TextView? = null
    private var tvStock: TextView? = null
    private var tvSpecContent: TextView? = null
    private var tvEarn: TextView? = null
    private var rvSpec: RecyclerView? = null
    private var etNum: EditText? = null
    private var specAdapter: ProductSpecAdapter? = null
    private var viewBuy: View? = null
    private var btnConfirm: View? = null
    /**
     * Set only by setMemberChoose and never reset. Once set, Confirm always calls buyNow, whatever
     * groupType is.
     */
    private var isMemberMode: Boolean = false
    /**
     * Stored by setMode. 1 means Confirm calls buyNow and prices show group_price, 2 means Confirm
     * calls addCart, and any other value sends Confirm's result to the callback.
     */
    private var groupType: Int = 0

    private var callback: OnSpecChangeCallback? = null

    // 是否允许分润 true==>显示分润 false==>不显示分润
    private var shareSwitch: Boolean = false

    /**
     * Image URL used when the selected entry has no specImage, both for the thumbnail and the
     * full-screen viewer.
     */
    private var placeholder: String? = null

    init {
        popupGravity = Gravity.BOTTOM
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        setAutoShowInputMethod(false)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_product_spec)
    }

    override fun onViewCreated(contentView: View?) {
        ivSpec = contentView?.findViewById(R.id.ivProductSpec)
        tvPrice = contentView?.findViewById(R.id.tvProductPrice)
        tvEarn = contentView?.findViewById(R.id.tvEarn)
        tvStock = contentView?.findViewById(R.id.tvProductStock)
        tvSpecContent = contentView?.findViewById(R.id.tvProductSpec)
        rvSpec = contentView?.findViewById(R.id.rvProductSpec)
        viewBuy = contentView?.findViewById(R.id.viewBuy)
        btnConfirm = contentView?.findViewById(R.id.btnConfirm)
        contentView?.findViewById<View>(R.id.ivCross)?.setOnClickListener { dismiss() }
        val maxScroll = contentView?.findViewById<View>(R.id.maxScroll)
        val lp = maxScroll?.layoutParams
        if (null != lp) {
            // Limits the scrolling spec area to half the screen height.
            lp.height = (ScreenUtil.getScreenHeight(context) * 0.5).toInt()
        }
        contentView?.findViewById<View>(R.id.btnConfirm)?.setOnClickListener {
            val stringNumber = etNum?.text?.toString()
            val num = stringNumber?.toInt() ?: 0
            // A quantity of 0 is possible here because the minus button and the text watcher can
            // both leave "0" in the field.
            if (num <= 0) {
                ToastUtil.show(context.getString(R.string.product_number_change))
                return@setOnClickListener
            }

            // 如果是会员模式 直接回调 当前选择的数据即可
            if (isMemberMode) {
                if (selectSpec == null) {
                    // In member mode a missing match still proceeds, passing id 0 instead of
                    // showing the select-spec hint.
                    buyNow.invoke(0, etNum?.text?.toString()?.toInt() ?: 1)
                    return@setOnClickListener
                }
                buyNow.invoke(selectSpec!!.id, etNum?.text?.toString()?.toInt() ?: 1)
                return@setOnClickListener
            }

            if (groupType == 1) {
                // 拼团 立即加入
                if (selectSpec == null) {
                    buyNow.invoke(0, etNum?.text?.toString()?.toInt() ?: 1)
                } else {
                    buyNow.invoke(selectSpec!!.id, etNum?.text?.toString()?.toInt() ?: 1)
                }
            } else if (groupType == 2) {
                // 拼团 加入购物车
                if (selectSpec == null) {
                    addCart.invoke(0, etNum?.text?.toString()?.toInt() ?: 1)
                } else {
                    addCart.invoke(selectSpec!!.id, etNum?.text?.toString()?.toInt() ?: 1)
                }
            } else {
                // 普通模式 回调当前选择的规格
                callback?.onSpecChange(selectSpec)
            }
            // Member mode returns before this line, so in that mode the popup stays open after
            // Confirm.
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btnBuy)?.setOnClickListener {
            val num = etNum?.text?.toString()?.toInt() ?: 0
            if (num <= 0) {
                ToastUtil.show(context.getString(R.string.product_number_change))
                return@setOnClickListener
            }
            // 无规格 直接下单
            if (specList.isNullOrEmpty() && specPriceList.isNullOrEmpty()) {
                dismiss()
                buyNow.invoke(0, etNum?.text?.toString()?.toInt() ?: 1)
                return@setOnClickListener
            }
            // Spec data exists but the selected combination has no price entry, so the user is
            // asked to pick again.
            if (selectSpec == null) {
                ToastUtil.show(context.getString(R.string.select_spec_hint))
            } else {
                dismiss()
                buyNow.invoke(selectSpec!!.id, etNum?.text?.toString()?.toInt() ?: 1)
            }
        }
        contentView?.findViewById<View>(R.id.btnCart)?.setOnClickListener {
            val num = etNum?.text?.toString()?.toInt() ?: 0
            if (num <= 0) {
                ToastUtil.show(context.getString(R.string.product_number_change))
                return@setOnClickListener
            }
            // 无规格 直接加入购物车
            if (specList.isNullOrEmpty() && specPriceList.isNullOrEmpty()) {
                dismiss()
                addCart.invoke(0, etNum?.text?.toString()?.toInt() ?: 1)
                return@setOnClickListener
            }
            if (selectSpec == null) {
                ToastUtil.show(context.getString(R.string.select_spec_hint))
            } else {
                dismiss()
                addCart.invoke(selectSpec!!.id, etNum?.text?.toString()?.toInt() ?: 1)
            }
        }
        specAdapter = ProductSpecAdapter(object : OnSpecValueClickListener {
            override fun onValueClick(specIndex: Int, valueIndex: Int) {
                // Single choice within a row: the clicked index becomes selected and every other
                // value in that spec is cleared.
                for ((index, value) in specList!![specIndex].specValue.withIndex()) {
                    value.selected = valueIndex == index
                }
                val specItem = chooseSelectedSpec()
                // When the new combination has no price entry, selectSpec is cleared so no
                // earlier spec is ordered.
                if (specItem != null) {
                    // isFirst is false here, so the adapter only redraws the list it already
                    // holds.
                    fillData(specItem, false)
                } else {
                    selectSpec = null
                    specAdapter?.notifyDataSetChanged()
                }
            }
        })
        rvSpec?.layoutManager = LinearLayoutManager(context)
        rvSpec?.adapter = specAdapter
        contentView?.findViewById<View>(R.id.tvMinus)?.setOnClickListener {
            val stringNumber = etNum?.text?.toString()
            if (stringNumber.isNullOrEmpty()) return@setOnClickListener
            val number: Int = stringNumber.toInt()
            // Never goes below 0. For example, "0" stays "0".
            if (number > 0) {
                etNum?.setText((number - 1).toString())
            } else {
                etNum?.setText("0")
            }
            etNum?.setSelection(etNum?.text?.length ?: 0)
        }
        contentView?.findViewById<View>(R.id.tvPlus)?.setOnClickListener {
            val stringNumber = etNum?.text?.toString()
            if (stringNumber.isNullOrEmpty()) return@setOnClickListener
            val number: Int = stringNumber.toInt()
            // storeCount falls back to 99 when it is null. At stock 5 with "5" showing, the else
            // branch sets "6", and the text watcher then clamps it back to "5" and shows the stock
            // toast.
            if (selectSpec != null && (selectSpec?.storeCount ?: 99) < number) {
                etNum?.setText((selectSpec?.storeCount ?: 99).toString())
                ToastUtil.show(context.getString(R.string.more_than_stock))
            } else {
                etNum?.setText((number + 1).toString())
            }
            etNum?.setSelection(etNum?.text?.length ?: 0)
        }
        // The minus and plus listeners above read etNum only when clicked, so assigning it here
        // still reaches them.
        etNum = contentView?.findViewById(R.id.etNum)
        etNum?.let {
            it.addTextChangedListener(TextWatcherWrapper { s: Editable? ->
                if (s.isNullOrEmpty()) {
                    // An empty field becomes "0". This setText fires the watcher again with "0",
                    // which passes through unchanged.
                    it.setText("0")
                    it.setSelection(1)
                } else if (s.length > 1 && s.startsWith('0')) {
                    // Removes a single leading zero, so typing 3 after "0" yields "3".
                    s.delete(0, 1)
                } else if (selectSpec != null && (selectSpec?.storeCount ?: 99) < s.toString()
                        .toInt()
                ) {
                    // Typed amounts above stock are replaced by the stock count. For example, "12"
                    // with stock 8 becomes "8".
                    s.replace(0, s.length, (selectSpec?.storeCount ?: 99).toString())
                    ToastUtil.show(context.getString(R.string.more_than_stock))
                }
            })
            // Runs after the watcher is attached, so the starting "1" also goes through its
            // checks.
            it.setText("1")
            it.setSelection(1)
        }
        ivSpec?.setOnClickListener {
            val images: Array<String> =
                if (selectSpec?.specImage.isNullOrEmpty()) {
                    // Opens the image viewer at index 0 with one image: the selected entry's
                    // image, or the placeholder, or an empty string.
                    arrayOf(placeholder ?: "")
                } else {
                    arrayOf(selectSpec?.specImage ?: "")
                }
            WatcherActivity.open(
                context,
                arrayListOf(*images),
                0
            )
        }
    }

    override fun onCreateShowAnimation(
        translationX: Int,
        translationY: Int
    ): Animation {
        // Translates from 1 to 0 over 400 ms so the popup slides in. The dismiss animation runs
        // the same path in reverse.
        return getTranslateVerticalAnimation(1f, 0f, 400)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 400)
    }

    fun setMode(isBuy: Boolean, type: Int = 0) {
        // Buy mode shows the Buy and Cart group and hides Confirm. Otherwise only Confirm is
        // shown.
        btnConfirm?.visibility = if (isBuy) View.GONE else View.VISIBLE
        viewBuy?.visibility = if (isBuy) View.VISIBLE else View.GONE
        // The type takes effect on the next fillData or refreshView call. Views already drawn keep
        // their old price until then.
        groupType = type
    }

    fun setMemberChoose() {
        isMemberMode = true
        btnConfirm?.visibility = View.VISIBLE
        viewBuy?.visibility = View.GONE
    }

    /**
     * Redraws only the price from selectSpec under the current groupType, showing "0" when nothing
     * is selected.
     */
    fun refreshView() {
        if (groupType == 1) {
            tvPrice?.text = SpanUtil.setMoneySymbol(selectSpec?.group_price ?: "0")
        } else {
            tvPrice?.text = SpanUtil.setMoneySymbol(selectSpec?.price ?: "0")
        }
    }

    fun initData(
        specList: MutableList<SpecEntity>,
        specPriceMap: List<SpecPriceEntity>,
        shareSwitch: Boolean = false
    ) {
        // The specPriceMap parameter is a list and is stored as specPriceList. Matching is by each
        // entry's key.
        this.shareSwitch = shareSwitch
        this.specList = specList
        specPriceList = specPriceMap
        // choose first item of every spec entity
        for (e in specList) {
            // A spec with no values adds nothing to the lookup key.
            if (e.specValue.isNotEmpty()) {
                e.specValue[0].selected = true
            }
        }
        val specitem = chooseSelectedSpec()
        if (specitem != null) {
            // When the preselected combination has no entry, the views keep whatever they showed
            // before.
            fillData(specitem, true)
        }
    }

    /**
     * Shows a single entry directly. If initData was never called both lists stay null, so Buy and
     * Cart take the no-spec path with id 0, while Confirm uses this entry's id.
     */
    fun setEmptyData(spec: SpecPriceEntity, shareSwitch: Boolean = false) {
        this.shareSwitch = shareSwitch
        fillData(spec, true)
    }

    fun setPlaceholder(placeholder: String) {
        this.placeholder = placeholder;
    }

    /**
     * Builds a key from selected value ids in spec order. For example, ids 12 and 30 give "12_30",
     * which must equal a price entry's key exactly.
     */
    private fun chooseSelectedSpec(): SpecPriceEntity? {
        valueIdBuilder.setLength(0)
        if (specList == null || specPriceList == null) {
            return null
        }
        for (specEntity in specList!!) {
            for (valueEntity in specEntity.specValue) {
                if (valueEntity.selected) {
                    valueIdBuilder.append(valueEntity.id).append("_")
                }
            }
        }
        // With no selected value anywhere, there is nothing to match.
        if (valueIdBuilder.isEmpty()) return null
        // Drops the trailing "_" left by the loop.
        val specId = valueIdBuilder.deleteCharAt(valueIdBuilder.length - 1).toString()
        // choose spec
        for (specItem in specPriceList!!) {
            // Returns the first entry whose key matches. Later duplicates are ignored.
            if (TextUtils.equals(specItem.key, specId)) {
                return specItem
            }
        }
        return null
    }

    // 填充规格数据
    private fun fillData(selectSpec: SpecPriceEntity, isFirst: Boolean) {
        this.selectSpec = selectSpec
        // Throws if the content view has not been created yet, since ivSpec is still null then.
        ImageUtils.loadRoundCornerImage(
            context,
            ivSpec!!,
            if (selectSpec.specImage.isNotEmpty()) selectSpec.specImage else placeholder ?: ""
        )
       if (groupType == 1) {
           tvPrice?.text = SpanUtil.setMoneySymbol(selectSpec.group_price)
       } else {
           tvPrice?.text = SpanUtil.setMoneySymbol(selectSpec.price)
       }

        // Shows share earnings in the main color only if the user is a member, shareSwitch is on,
        // and shareEarn is neither empty nor "0". Otherwise it shows the struck-through market
        // price.
        tvEarn?.let {
            // 大于0 已经是会员 并且显示分润
            if (AccountManager.isMember() && shareSwitch && !selectSpec.shareEarn.isNullOrEmpty() && selectSpec.shareEarn != "0") {
                // 已经是会员 显示分润
                it.setTextColor(ContextCompat.getColor(context, R.color.colorMain))
                // Assigning flags outright also clears the strike-through left by the other
                // branch.
                it.paint.flags = Paint.ANTI_ALIAS_FLAG
                it.text = SpanUtil.setPrefixMoneyStr(money = selectSpec.shareEarn)
            } else {
                // 不显示分润
                it.setTextColor(ContextCompat.getColor(context, R.color.colorLightText))
                // This assignment drops anti-aliasing, so the next line turns it back on.
                it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                it.paint.isAntiAlias = true
                // 显示市场价
                it.text = SpanUtil.setMoneySymbol(selectSpec.marketPrice)
            }
        }

        tvStock?.text = "库存:${selectSpec.storeCount}"
        tvSpecContent?.text = "已选:${selectSpec.keyName}"
        // The first fill gives the adapter the list. Later value clicks change that same list in
        // place, so a notify is enough.
        if (isFirst) specAdapter?.setNewData(specList) else specAdapter?.notifyDataSetChanged()
    }

    fun setOnSpecChangeCallback(callback: OnSpecChangeCallback) {
        this.callback = callback
    }

}
