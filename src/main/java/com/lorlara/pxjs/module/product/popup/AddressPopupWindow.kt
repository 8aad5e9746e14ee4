/*
 * Dialog for entering an address and turning it into an AddressDetailEntity. Tapping tvAddressArea
 * only runs the selectCity lambda. The chosen region arrives through setCity, which stores it in
 * bean and shows its names. btnAddAddress validates the inputs, then builds the entity and passes
 * it to the registered OnAddressSureCallback. Confirming does not dismiss the dialog.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.widget.TextView
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
import com.lorlara.pxjs.utils.SelectProvinceEntity
import kotlinx.android.synthetic.main.address_popup.*

class AddressPopupWindow(context: Context, val selectCity: () -> Unit) : BaseDialog(context) {
    // Region passed to setCity. It stays null until then, and a null value blocks confirmation.
    var bean: SelectProvinceEntity? = null

    override fun getLayout() = R.layout.address_popup

    override fun init() {
        findViewById<TextView>(R.id.tvAddressArea)?.setOnClickListener {
            selectCity()
        }

        findViewById<TextView>(R.id.btnAddAddress)?.setOnClickListener {
            // Checks run in order: name, mobile, region, detail. The first failure shows a toast
            // and returns early, so no entity is built.
            when {
                etAddressName.text.toString().isEmpty() -> {
                    ToastUtil.show("请输入地址！")
                    return@setOnClickListener
                }
                etAddressMobile.text.toString().isEmpty() -> {
                    ToastUtil.show("请输入电话！")
                    return@setOnClickListener
                }
                bean == null -> {
                    ToastUtil.show("请选择城市！")
                    return@setOnClickListener
                }
                etAddressDetailArea.text.toString().isEmpty() -> {
                    ToastUtil.show("请输入详细地址！")
                    return@setOnClickListener
                }
                else -> {

                }
            }
            // Nothing happens when no callback is registered. bean!! cannot throw here, because
            // the null case already returned above.
            callback?.run {
                val buyer = etAddressName.text!!.toString()
                val mobile = etAddressMobile.text!!.toString()
                val entity = AddressDetailEntity(
                    0,
                    buyer,
                    mobile,
                    "",
                    bean!!.provinceId,
                    bean!!.cityId,
                    bean!!.areaId,
                    etAddressDetailArea.text!!.toString(),
                    true,
                    if (btnMale.isChecked) 1 else 2
                )
                onAddressSureCallback(entity)
            }
        }
    }

    // Stores the region so confirmation can read its three ids. The label joins province, city and
    // area names with no separator.
    fun setCity(it: SelectProvinceEntity) {
        bean = it
        findViewById<TextView>(R.id.tvAddressArea)?.text =
            it.provinceName + it.cityName + it.areaName
    }

    private var callback: OnAddressSureCallback? = null

    fun setOnAddressSureCallback(callback: OnAddressSureCallback) {
        this.callback = callback
    }


}
