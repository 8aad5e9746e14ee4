/*
 * Drives a two-level cart list where shop rows span the full width and product rows sit under
 * them. refreshStatusEntity makes one pass over the flat node list. In that pass it can apply
 * select-all, update one product's quantity, total the selected on-sale products and work out the
 * all-selected and any-selected flags. The results go into the single shared checkStatusEntity.
 * getCartIds reads the same selection state to build a comma-separated id string.
 */
package com.lorlara.pxjs.module.cart.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.pxjs.module.cart.entity.CartProductEntity
import com.lorlara.pxjs.module.cart.entity.CartSelectedEntity
import com.lorlara.pxjs.module.cart.entity.CartShopEntity
import java.math.BigDecimal

class CartAdapter(val listener: OnCartItemSelectedListener? = null) :
    BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(CartShopProvider())
        addNodeProvider(CartProductProvider(listener))
    }

    /**
     * Any node that is neither a shop nor a product falls back to the shop view type.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val entity = data[position]
        return when (entity) {
            is CartShopEntity -> TYPE_SHOP
            is CartProductEntity -> TYPE_PRODUCT
            else -> TYPE_SHOP
        }
    }

    /**
     * 更新商品的勾选状态，即已选总金额
     * @param needAllCheck 是否包含店铺(供应商)层级的全选勾选操作
     * @param allCheck true：全选，false：全不选
     * @param cartId 商品进行数量操作时的cartId
     * @param number 商品当前数量
     * @param ignoreOnSale 是否忽略商品的上架状态
     * @return 返回全选、部分选中、总价的字段实体类
     */
    fun refreshStatusEntity(needAllCheck: Boolean = false, allCheck: Boolean = false, cartId: Long = 0L, number: Int = 0, ignoreOnSale: Boolean): CartSelectedEntity {
        var tempPrice = BigDecimal(0.0)
        // The flags are reset before every scan, so with no eligible products the result is
        // allSelected true and selectAny false.
        checkStatusEntity.allSelected = true
        checkStatusEntity.selectAny = false
        data.forEach { baseNode ->
            if (baseNode is CartProductEntity) {
                // Select-all skips off-sale products unless ignoreOnSale is set.
                if (needAllCheck && (baseNode.isGoodsOnSale || ignoreOnSale)) {
                    baseNode.selected = allCheck
                }
                if (cartId == baseNode.cartId) {
                    baseNode.goodsNumber = number
                }
                if (baseNode.selected && baseNode.isGoodsOnSale) {
                    // Only on-sale products count toward the total, even when ignoreOnSale is set;
                    // a price of 12.5 with quantity 3 adds 37.5.
                    tempPrice += BigDecimal(baseNode.goodsPrice).multiply(BigDecimal(baseNode.goodsNumber))
                }
                if (baseNode.isGoodsOnSale || ignoreOnSale) {
                    if (!baseNode.selected) {
                        checkStatusEntity.allSelected = false
                    } else {
                        checkStatusEntity.selectAny = true
                    }
                }
            }
        }
        // The list is redrawn only when nodes may have changed, either through select-all or
        // through a quantity update with a positive cartId and number.
        if (needAllCheck || (cartId > 0L && number > 0)) {
            notifyDataSetChanged()
        }
        checkStatusEntity.totalPrice = tempPrice.toString()
        return checkStatusEntity
    }

    // 获取已选商品的id列表
    fun getCartIds(): String {
        val builder = StringBuilder()
        data.forEach { baseNode ->
            if (baseNode is CartProductEntity && baseNode.selected) {
                // Every selected product is included, whatever its on-sale state.
                builder.append(baseNode.cartId).append(",")
            }
        }
        // This drops the trailing comma, so ids 5 and 9 give "5,9", and no selection gives an
        // empty string.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.lastIndex)
        }
        return builder.toString()
    }

    /**
     * The same instance is changed and returned on each refresh, so earlier results reflect later
     * calls.
     */
    val checkStatusEntity = CartSelectedEntity()

    companion object {
        val TYPE_SHOP = 0
        val TYPE_PRODUCT = 1
    }
}
