/*
 * Shows the shopping cart backed by CartViewModel and a CartAdapter. initData asks the view model
 * for the cart, and the LiveData observers push each result into the adapter and the bottom bar
 * (total, select-all box, buy and delete buttons). Adapter callbacks come back here: quantity
 * changes become view-model requests, and selection changes go through refreshStatusAndPrice,
 * which first has the adapter recompute checkStatusEntity and then reads it. The mode field
 * switches between buying and editing; a successful delete and pull-to-refresh both reset it to 0.
 * Cart or account changes reported elsewhere reload the list.
 */
package com.lorlara.pxjs.module.home.ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.adapter.CartAdapter
import com.lorlara.pxjs.module.cart.adapter.OnCartItemSelectedListener
import com.lorlara.pxjs.module.cart.entity.CartProductEntity
import com.lorlara.pxjs.module.cart.vm.CartViewModel
import com.lorlara.pxjs.module.order.ui.OrderSubmitActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CartActivity : ViewModelActivity<CartViewModel>() {


    /**
     * Only 0 and 1 are ever stored; while it is 1, every refreshStatusEntity call here passes
     * ignoreOnSale = true.
     */
    private var mode = 0//0普通模式 1编辑模式
    private var refresh = false

    /**
     * The AndroidViewModelFactory gives CartViewModel the Application, and the provider returns
     * the same instance to this activity across configuration changes.
     */
    override fun setViewModel(): CartViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(CartViewModel::class.java)
    }

    private val layoutResId = R.layout.fragment_cart

    override fun statusTitleBar(): View? {
        return findViewById(R.id.titleCart)
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * The first use of cartAdapter below creates the lazy adapter and its listener.
     */
    override fun initUI() {
        findViewById<TitleBar>(R.id.titleCart)
            .showLeft(true)
            .setLeftIcon(R.drawable.ic_arrow_left_black)
            .setRightClickListener {
                // Increments and keeps only the lowest bit, so 0 becomes 1 and 1 becomes 2 and 1,
                // which is 0.
                mode = ++mode and 1
                refreshModeStatus()
            }
        findViewById<RecyclerView>(R.id.rvCartProduct).apply {
            layoutManager = LinearLayoutManager(this@CartActivity)
            adapter = cartAdapter
            (getItemAnimator() as? DefaultItemAnimator)?.supportsChangeAnimations = false
        }
        cartAdapter.setEmptyView(R.layout.layout_empty_data)
        findViewById<CheckBox>(R.id.cbCartAll).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                cartAdapter.refreshStatusEntity(true, isChecked, ignoreOnSale = mode == 1)
                refreshStatusAndPrice()
            }
        }
        findViewById<TextView>(R.id.tvCartBuy).setOnClickListener {
            // Buy and delete both send the adapter's getCartIds string as it stands at tap time.
            OrderSubmitActivity.cartBuy(this@CartActivity, cartAdapter.getCartIds())
        }
        findViewById<TextView>(R.id.tvCartDelete).setOnClickListener {
            viewModel.deleteCart(AccountManager.token, cartAdapter.getCartIds())
        }
        // Leaves edit mode before reloading; the cart observer ends the refresh animation with
        // success or failure.
        findViewById<SmartRefreshLayout>(R.id.refreshCart).setOnRefreshListener {
            mode = 0
            refreshModeStatus()
            initData()
        }
    }

    override fun initViewModel() {
        viewModel.cartLiveData.observe(this, Observer {
            //处理通用状态
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.run {
                    //更新列表和合计
                    cartAdapter.setNewData(this.cartList as? MutableList<BaseNode>)
                    findViewById<TextView>(R.id.tvCartTotal).text = SpannedString(
                        SpannableStringBuilder()
                            .apply {
                                append("合计:￥")
                                // Both spans start after the four-character prefix, so only the
                                // price is enlarged and bolded; for "12.50" they cover indices 4
                                // to 9.
                                val boldStart = length
                                val sizeStart = length
                                append(this@run.totalPrice)
                                setSpan(
                                    RelativeSizeSpan(1.2f),
                                    sizeStart,
                                    length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )//效果，范围
                                setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    boldStart,
                                    length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            })
                    // This overwrites the server total written just above with the adapter's
                    // checkStatusEntity total, and syncs the select-all box and button states.
                    refreshStatusAndPrice(false)
                    findViewById<SmartRefreshLayout>(R.id.refreshCart).finishRefresh()
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                findViewById<SmartRefreshLayout>(R.id.refreshCart).finishRefresh(false)
            }
        })

        // On success the adapter updates the row with the quantity the server accepted; on failure
        // every row is rebound from the adapter's current data.
        viewModel.changeNumberLiveData.observe(this, Observer {
            //处理通用状态
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.run {
                    cartAdapter.refreshStatusEntity(
                        false,
                        false,
                        this.cartId,
                        this.currentNumber,
                        mode == 1
                    )
                    refreshStatusAndPrice(false)
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                cartAdapter.notifyDataSetChanged()
            }
        })

        viewModel.deleteCartLiveData.observe(this, Observer {
            //处理通用状态
            handlerResponseStatus(it.status, it.statusTip)
            // Leaves edit mode and reloads with the same request that initData makes.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                mode = 0
                //删除成功，刷新购物车
                refreshModeStatus()
                viewModel.getCart(AccountManager.token, false)
            }
        })
        viewModel.cartChangeSubscribe().observe(this, Observer {
            // Sets the flag and reloads the list when the cart changes elsewhere.
            refresh = true
            initData()
        })
        // Each account switch reloads the cart with the token AccountManager holds at that moment.
        viewModel.accountChangeSubscribe().observe(this, Observer {
            //登录切换刷新购物车
            refresh = true
            initData()
        })
    }


    override fun initData() {
        viewModel.getCart(AccountManager.token, false)

    }

    /**
     * In edit mode the total turns INVISIBLE, so it keeps its layout space, while buy and delete
     * swap using GONE.
     */
    private fun refreshModeStatus() {
        findViewById<TitleBar>(R.id.titleCart)
            .setRightTextContent(if (mode == 0) getString(R.string.edit) else getString(R.string.done))
        findViewById<TextView>(R.id.tvCartTotal).visibility = if (mode == 0) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.tvCartDelete).visibility = if (mode == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvCartBuy).visibility = if (mode == 0) View.VISIBLE else View.GONE
    }

    /**
     * 刷新状态 选择的状态，是否选择所有，合计价格等状态
     */
    private fun refreshStatusAndPrice(refresh: Boolean = false) {
        if(refresh){
            cartAdapter.notifyDataSetChanged()
        }
        cartAdapter.refreshStatusEntity(ignoreOnSale = mode == 1)
        findViewById<TextView>(R.id.tvCartTotal).text = SpannedString(
            SpannableStringBuilder()
                .apply {
                    append("合计:￥")
                    val boldStart = length
                    val sizeStart = length
                    append(cartAdapter.checkStatusEntity.totalPrice)
                    setSpan(
                        RelativeSizeSpan(1.2f),
                        sizeStart,
                        length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )//效果，范围
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        boldStart,
                        length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                })
        findViewById<CheckBox>(R.id.cbCartAll).isChecked = cartAdapter.checkStatusEntity.allSelected
        findViewById<TextView>(R.id.tvCartBuy).isEnabled = cartAdapter.checkStatusEntity.selectAny
        findViewById<TextView>(R.id.tvCartDelete).isEnabled = cartAdapter.checkStatusEntity.selectAny
    }

    /**
     * why 0 requests one less, why 1 one more, and any other value requests originNumber
     * unchanged. With 3 in the cart, stock 5 and why 0, the request is for 2. A count above the
     * stock is refused for every why. Rows that are not CartProductEntity are ignored.
     */
    private fun setCartNumber(uiPosition: Int, why: Int, originNumber: Int, maxStock: Int) {
        cartAdapter.data[uiPosition].run {
            if (this is CartProductEntity) {
                when {
                    // An increment is refused at the stock too, so 5 with stock 5 and why 1 requests
                    // nothing.
                    originNumber > maxStock || (why == 1 && originNumber >= maxStock) -> {
                        toast(getString(R.string.more_than_stock))
                    }
                    // Any count of zero or less shows a toast instead of sending a request.
                    originNumber <= 0 -> {
                        toast(getString(R.string.product_number_change))
                    }
                    else -> {
                        //请求接口咨询
                        when (why) {
                            0 -> {
                                viewModel.changeCartNumber(
                                    AccountManager.token,
                                    this.cartId,
                                    originNumber - 1
                                )
                            }
                            1 -> {
                                viewModel.changeCartNumber(
                                    AccountManager.token,
                                    this.cartId,
                                    originNumber + 1
                                )
                            }
                            else -> {
                                viewModel.changeCartNumber(
                                    AccountManager.token,
                                    this.cartId,
                                    originNumber
                                )
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Sends the delete for this one row's cartId at once; deleteCartLiveData handles the result.
     */
    private fun showConfirmPopupWindow(uiPosition: Int) {
        cartAdapter.data[uiPosition].run {
            if (this is CartProductEntity) {
                viewModel.deleteCart(AccountManager.token, this.cartId.toString())
            }
        }
    }

    /**
     * Lazy because the listener calls back into this activity, and the adapter is first needed
     * when initUI attaches it.
     */
    private val cartAdapter: CartAdapter by lazy {
        CartAdapter(listener = object : OnCartItemSelectedListener {
            override fun changed() {
                refreshStatusAndPrice()
            }

            override fun numberChange(
                uiPosition: Int,
                type: Int,
                originNumber: Int,
                maxCount: Int
            ) {
                setCartNumber(uiPosition, type, originNumber, maxCount)
                // Runs right away, before the server answers; the changeNumberLiveData observer
                // runs it again once the change succeeds.
                refreshStatusAndPrice()
            }

            override fun itemDelete(uiPosition: Int) {
                showConfirmPopupWindow(uiPosition)
            }

            // In normal mode a click opens the detail page only for goods on sale; in edit mode it
            // flips the row's selection.
            override fun itemClick(uiPosition: Int, product: CartProductEntity) {
                if (mode == 0) {
                    if (product.isGoodsOnSale) {
                        ProductDetailActivity.normalProduct(this@CartActivity, product.goodsId, true)
                    }
                } else {
                    (cartAdapter.data[uiPosition] as? CartProductEntity)?.apply {
                        // Reads back the same entity, so this amounts to selected = !selected.
                        selected = !(cartAdapter.data[uiPosition] as CartProductEntity).selected
                    }
                    // Passes true so the whole list is rebound and the flipped checkbox is drawn.
                    refreshStatusAndPrice(true)
                }
            }
        })
    }
}
