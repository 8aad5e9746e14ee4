/*
 * Shows a bottom sheet where the shopper picks one value per product spec row, sets a quantity and
 * confirms a purchase through the buyNow lambda. Data enters through initData or setEmptyData.
 * Value clicks in the adapter mark one value per row, chooseSelectedSpec turns the selected value
 * ids into a key and looks up the matching price entry, and fillData writes that entry into the
 * header views and stores it in selectSpec. selectSpec is the shared state read by the quantity
 * controls, the stock clamp and both purchase buttons. The view fields stay null until
 * onViewCreated binds them.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.ext.util.logd
import com.raltazo.mvvm.ext.util.toJson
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
import com.lorlara.pxjs.utils.RxTextTool
import com.lorlara.pxjs.utils.TextWatcherWrapper
import razerdp.basepopup.BasePopupWindow

@Suppress("UNCHECKED_CAST")
class ProductSpecFCPopupWindow(
    context: Context,
    val buyNow: (specId: Int, number: Int) -> Unit,
    val addCart: (specId: Int, number: Int) -> Unit
) : BasePopupWindow(context) {

    private var specList: List<SpecEntity>? = null
    private var specPriceList: List<SpecPriceEntity>? = null

    private var ivSpec: ImageView? = null
    private var tvPrice: TextView? = null
    private var tvEarn: TextView? = null
    private var tvStock: TextView? = null
    private var tvSpecContent: TextView? = null
    private var rvSpec: RecyclerView? = null
    private var etNum: EditText? = null

    private var specAdapter: ProductSpecAdapter? = null
    private val valueIdBuilder = StringBuilder()

    internal var selectSpec: SpecPriceEntity? = null
    private var groupType = 0
    private var viewBuy: View? = null
    private var btnConfirm: View? = null
    private var callback: OnSpecChangeCallback? = null
    private var placeholder: String? = null
    private var isMemberMode = false

    private var shareSwitch: Boolean = false

    /**
     * Anchors the popup to the bottom and keeps the soft keyboard from resizing the window or
     * opening on its own when the quantity field is shown.
     */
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
        tvEarn = contentView?.findViewById(R.id.tvShareEarn)
        tvStock = contentView?.findViewById(R.id.tvProductStock)
        tvSpecContent = contentView?.findViewById(R.id.tvProductSpec)
        rvSpec = contentView?.findViewById(R.id.rvProductSpec)
        viewBuy = contentView?.findViewById(R.id.viewBuy)
        btnConfirm = contentView?.findViewById<View>(R.id.btnConfirm)
        contentView?.findViewById<View>(R.id.ivClose)?.setOnClickListener {
            dismiss()
        }
        // Caps the scroll area at half the screen height; for example, a 2000 px screen gives 1000
        // px.
        contentView?.findViewById<View>(R.id.maxScroll)?.layoutParams?.apply {
            height = (ScreenUtil.getScreenHeight(context) * 0.5).toInt()
        }
        // A non-positive quantity stops before the spec check, and only a resolved selectSpec
        // reaches buyNow; the popup closes only after that callback has run.
        contentView?.findViewById<View>(R.id.btnConfirm)?.setOnClickListener {
            if ((etNum?.text?.toString()?.toInt() ?: 0) <= 0) {
                ToastUtil.show(context.getString(R.string.product_number_change))
                return@setOnClickListener
            }
            val spec = selectSpec ?: run {
                ToastUtil.show(context.getString(R.string.select_spec_hint))
                return@setOnClickListener
            }
            logd(spec.id.toString(), "------------4>")

            // The fallback of 1 applies only when etNum is not bound.
            buyNow(spec.id, etNum?.text?.toString()?.toInt() ?: 1)
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btnCart)?.isVisible = false
        // Uses the same two guards as the confirm button, in the same order, and also ends in
        // buyNow.
        contentView?.findViewById<View>(R.id.btnBuy)?.setOnClickListener {
            if ((etNum?.text?.toString()?.toInt() ?: 0) <= 0) {
                ToastUtil.show(context.getString(R.string.product_number_change))
                return@setOnClickListener
            }
            val toJson = selectSpec.toJson()
            Log.d("------->",toJson)
            logd(toJson, "------->")
            val spec = selectSpec ?: run {
                ToastUtil.show(context.getString(R.string.select_spec_hint))
                return@setOnClickListener
            }
            buyNow(spec.id, etNum?.text?.toString()?.toInt() ?: 1)
            dismiss()
        }

        // Each row behaves like a radio group: the clicked value becomes the only selected one in
        // its row, then the whole selection is resolved again.
        specAdapter = ProductSpecAdapter(object : OnSpecValueClickListener {
            override fun onValueClick(specIndex: Int, valueIndex: Int) {
                specList!![specIndex].specValue.forEachIndexed { index, value ->
                    value.selected = valueIndex == index
                }
                val selectedSpec = chooseSelectedSpec()
                // A combination with no matching price entry clears selectSpec, so no earlier spec
                // is ordered.
                if (selectedSpec != null) {
                    // Passing false keeps the adapter's list and only redraws it, since the
                    // selected flags were changed in place on the same objects.
                    fillData(selectedSpec, false)
                } else {
                    selectSpec = null
                    specAdapter?.notifyDataSetChanged()
                }
            }
        })
        rvSpec?.layoutManager = LinearLayoutManager(context)
        rvSpec?.adapter = specAdapter

        // Decrements but never below zero; an empty field is left alone, because the text watcher
        // already turns an empty field into "0".
        contentView?.findViewById<View>(R.id.tvMinus)?.setOnClickListener {
            val text = etNum?.text?.toString()
            if (text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            val number = text.toInt()
            if (number > 0) {
                etNum?.setText((number - 1).toString())
            } else {
                etNum?.setText("0")
            }
            etNum?.setSelection(etNum?.text?.length ?: 0)
        }
        contentView?.findViewById<View>(R.id.tvPlus)?.setOnClickListener {
            val text = etNum?.text?.toString()
            if (text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            val number = text.toInt()
            // Only clamps here when the current number already exceeds stock; otherwise it adds
            // one and lets the text watcher clamp. With storeCount 5 and a field of 5, this writes
            // 6, the watcher replaces it with 5 and shows the stock toast. Without a selected spec
            // there is no upper limit.
            if (selectSpec != null && (selectSpec?.storeCount ?: 99) < number) {
                etNum?.setText((selectSpec?.storeCount ?: 99).toString())
                ToastUtil.show(context.getString(R.string.more_than_stock))
            } else {
                etNum?.setText((number + 1).toString())
            }
            etNum?.setSelection(etNum?.text?.length ?: 0)
        }
        // etNum is bound after the button listeners above, which works because they read it only
        // when clicked.
        etNum = contentView?.findViewById(R.id.etNum)
        etNum?.apply {
            addTextChangedListener(
                TextWatcherWrapper {
                    if (it.isNullOrEmpty()) {
                        setText("0")
                        setSelection(1)
                    } else if (it.length > 1 && it.startsWith('0')) {
                        it.delete(0, 1)
                    } else if (selectSpec != null
                        && (selectSpec?.storeCount ?: 99) < it.toString().toInt()
                    ) {
                        it.replace(0, it.length, (selectSpec?.storeCount ?: 99).toString())
                        ToastUtil.show(this@ProductSpecFCPopupWindow.context.getString(R.string.more_than_stock))
                    }
                }
            )
            // Starts the quantity at 1 after the watcher is attached, so this value also goes
            // through its checks.
            setText("1")
            setSelection(1)
        }

        // Opens the image viewer at index 0 with a single image: the spec image, else the
        // placeholder, else an empty string.
        ivSpec?.setOnClickListener {
            WatcherActivity.open(
                context, arrayListOf((
                        if (selectSpec?.specImage.isNullOrEmpty()) (placeholder ?: "")
                        else (selectSpec?.specImage ?: "")
                        )
                ), 0
            )
        }
    }

    /**
     * isBuy shows the buy bar and hides the confirm button, and the reverse otherwise. type is
     * stored for refreshView, where 1 selects the group price.
     */
    fun setMode(isBuy: Boolean, type: Int = 0) {
        btnConfirm?.visibility = if (isBuy) View.GONE else View.VISIBLE
        viewBuy?.visibility = if (isBuy) View.VISIBLE else View.GONE
        this.groupType = type
    }

    /**
     * Forces the confirm-button layout; a later setMode call can switch it back.
     */
    fun setMemberChoose() {
        isMemberMode = true
        btnConfirm?.visibility = View.VISIBLE
        viewBuy?.visibility = View.GONE
    }

    /**
     * Slides up from below on show and back down on dismiss, 400 ms each.
     */
    override fun onCreateShowAnimation(w: Int, h: Int): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 400)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 400)
    }

    /**
     * Replaces the price text that fillData wrote with a single money amount: the group price when
     * groupType is 1, the regular price otherwise, and "0" when nothing is selected.
     */
    fun refreshView() {
        if (groupType == 1) {
            tvPrice?.text = SpanUtil.setMoneySymbol(selectSpec?.group_price ?: "0")
        } else {
            tvPrice?.text = SpanUtil.setMoneySymbol(selectSpec?.price ?: "0")
        }
    }

    /**
     * 初始化商品规格数据
     */
    fun initData(
        specList: List<SpecEntity>,
        specPriceMap: List<SpecPriceEntity>,
        shareSwitch: Boolean = false
    ) {
        this.shareSwitch = shareSwitch
        this.specList = specList
        this.specPriceList = specPriceMap
        // Preselects the first value of every non-empty spec row, so a fresh popup resolves to the
        // first combination.
        this.specList?.forEach { item ->
            if (item.specValue.isNotEmpty()) {
                item.specValue[0].selected = true
            }
        }
        val selectedSpec = chooseSelectedSpec()
        if (selectedSpec != null) {
            fillData(selectedSpec, true)
        } else {
            specAdapter?.setNewData(specList as MutableList<SpecEntity>?)
        }
    }

    /**
     * Fills the header from the given entry without a key lookup. With isFirst true, the adapter
     * receives specList as it stands, which is null if initData never ran.
     */
    fun setEmptyData(spec: SpecPriceEntity, shareSwitch: Boolean = false) {
        this.shareSwitch = shareSwitch
        fillData(spec, true)
    }

    fun setPlaceholder(placeholder: String) {
        this.placeholder = placeholder
    }

    /**
     * Builds the key from the selected value ids joined by "_" and finds the matching price entry.
     */
    private fun chooseSelectedSpec(): SpecPriceEntity? {
        // Example: selected value ids 3 and 12 build "3_12_", and dropping the last character
        // gives "3_12". A row with no selected value adds nothing, and a row with several selected
        // values adds each one in order.
        valueIdBuilder.setLength(0)
        if (specList != null && specPriceList != null) {
            specList?.forEach { spec ->
                specValue@ for (sv in spec.specValue) {
                    if (!sv.selected) {
                        continue@specValue
                    }
                    valueIdBuilder.append(sv.id).append("_")
                }
            }
        }
        if (valueIdBuilder.isEmpty()) {
            return null
        }
        // Reaching this point means something was appended, which only happens when both lists are
        // non-null, so the !! below holds. The first entry with an equal key wins.
        val key = valueIdBuilder.deleteCharAt(valueIdBuilder.length - 1).toString()
        specPriceList!!.forEach { spec ->
            if (TextUtils.equals(spec.key, key)) {
                return spec
            }
        }
        return null
    }

    /**
     * ivSpec is dereferenced with !!, so this method needs onViewCreated to have run first.
     */
    private fun fillData(selectSpec: SpecPriceEntity, isFirst: Boolean) {
        this.selectSpec = selectSpec
        ImageUtils.loadRoundCornerImage(
            context,
            ivSpec!!,
            if (selectSpec.specImage.isNotEmpty()) selectSpec.specImage else (placeholder ?: "")
        )

        // The price line reads as price with the 积分 unit, then a plus sign, then costPrice with
        // the 元 unit, with each unit given a 0.5 proportion.
        RxTextTool.getBuilder("")
            .append(selectSpec.price)
            .append("积分")
            .setProportion(0.5f)
            .append("+")
            .append(selectSpec.costPrice)
            .append("元")
            .setProportion(0.5f)
            .into(tvPrice)

        tvEarn?.apply {

            val earn = selectSpec.shareEarn
            // Share earnings show only for a member with shareSwitch on and a non-empty earning
            // other than "0"; otherwise the struck-through market price shows. Assigning
            // paint.flags replaces all flags. In the first branch this clears a strike left by an
            // earlier call. In the second it drops anti-aliasing, which is why anti-aliasing is
            // switched back on after the strike flag is set.
            if (AccountManager.isMember() && shareSwitch && !earn.isNullOrEmpty() && earn != "0") {
                this.setTextColor(ContextCompat.getColor(this@ProductSpecFCPopupWindow.context, R.color.colorMain))
                paint.flags = Paint.ANTI_ALIAS_FLAG
                text = SpanUtil.setPrefixMoneyStr(money = selectSpec.shareEarn)
            } else {
                this.setTextColor(ContextCompat.getColor(this@ProductSpecFCPopupWindow.context, R.color.colorLightText))
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                paint.isAntiAlias = true
                text = SpanUtil.setMoneySymbol(selectSpec.marketPrice)
            }
        }

        tvStock?.text = "库存:${selectSpec.storeCount}"
        tvSpecContent?.text = "已选:${selectSpec.keyName}"
        // The first fill hands the list to the adapter; later fills only redraw, because the same
        // list objects were changed in place.
        if (isFirst) {
            specAdapter?.setNewData(specList as MutableList<SpecEntity>?)
        } else {
            specAdapter?.notifyDataSetChanged()
        }
    }

    fun setOnSpecChangeCallback(callback: OnSpecChangeCallback) {
        this.callback = callback
    }
}
