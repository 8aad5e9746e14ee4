/*
 * Provides one screen for creating, editing or deleting a delivery address, with the mode chosen
 * by the intent extras set in the companion starters. The area picker and the form both share the
 * view model's selectProvince, and the add and save payloads read their three area ids from it.
 * Each of the three LiveData observers reports its request status; on success, the add or save
 * observer and the delete observer set RESULT_OK and finish, so the caller learns of a change
 * through onActivityResult.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
import com.lorlara.pxjs.module.order.vm.AddressViewModel
import kotlinx.android.synthetic.main.activity_address_edit.*
import razerdp.util.KeyboardUtils

class AddressEditActivity : ViewModelActivity<AddressViewModel>() {

    companion object {
        private const val TYPE_ADD = 0
        private const val TYPE = "type"
        private const val ADDRESS_ID = "address"
        private const val TYPE_EDIT = 1

        fun addAddress(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, AddressEditActivity::class.java)
                .putExtra(TYPE, TYPE_ADD)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * The second TYPE extra replaces the first, so the screen opens with TYPE_EDIT, and
         * addressId travels alongside for the detail lookup, save and delete.
         */
        fun editAddress(activity: Activity, addressId: Int, requestCode: Int) {
            val intent = Intent(activity, AddressEditActivity::class.java)
                .putExtra(TYPE, TYPE_ADD)
                .putExtra(TYPE, TYPE_EDIT)
                .putExtra(ADDRESS_ID, addressId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Read from the intent in initUI; initData also reads it, so initUI must run before initData
     * or edit mode would load with id 0.
     */
    private var type = TYPE_ADD

    override fun setViewModel(): AddressViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[AddressViewModel::class.java]
    }

    override fun statusTitleBar(): View? = findViewById(R.id.titleAddress)

    override fun getLayoutResId(): Int = R.layout.activity_address_edit

    override fun initViewModel() {

        viewModel.addAddressLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.address_save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // Fills the form from a loaded address in edit mode; the area label comes from the view
        // model's lookup of the stored province, city and district, and any gender other than 1
        // checks the female button.
        viewModel.addressDetailLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { addressDetail ->
                    addressDetail.data?.let { data ->
                        etAddressName.setText(data.consignee)
                        etAddressMobile.setText(data.mobile)
                        etAddressDetailArea.setText(data.address)
                        tvAddressArea.text =
                            viewModel.queryAddressString(data.province, data.city, data.district)
                        defaultSwitch.isChecked = data.isDefault
                        if (data.gender == 1) btnMale.isChecked = true
                        else btnFemale.isChecked = true
                    }
                }
            }
        }

        viewModel.deleteAddressLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.address_delete_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

    }

    /**
     * Button visibility splits the two modes: add shows only btnAddAddress, while edit shows save
     * and delete.
     */
    override fun initUI() {
        type = intent.getIntExtra(TYPE, TYPE_ADD)

        btnAddAddress.visibility = if (type == TYPE_ADD) View.VISIBLE else View.GONE
        btnSaveAddress.visibility = if (type == TYPE_EDIT) View.VISIBLE else View.GONE
        btnDeleteAddress.visibility = if (type == TYPE_EDIT) View.VISIBLE else View.GONE

        tvAddressArea.setOnClickListener {
            val provinceData = viewModel.provinceUIData
            // The picker stays closed until the view model has loaded provinceUIData, so early
            // taps do nothing.
            provinceData ?: return@setOnClickListener
            // Closing the soft keyboard keeps it from covering the picker.
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(this)
            option.setPicker(
                provinceData.provinceUIList,
                provinceData.cityUIList,
                provinceData.areaUIList
            )
            option.show()
        }

        // A new address is sent with id 0; the male button maps to gender 1, and anything else
        // maps to 2, the reverse of the mapping used when detail data is shown.
        btnAddAddress.setOnClickListener {
            if (isParamValid()) {
                viewModel.addAddress(
                    AddressDetailEntity(
                        0,
                        etAddressName.text!!.toString(),
                        etAddressMobile.text!!.toString(),
                        "",
                        viewModel.selectProvince.provinceId,
                        viewModel.selectProvince.cityId,
                        viewModel.selectProvince.areaId,
                        etAddressDetailArea.text!!.toString(),
                        defaultSwitch.isChecked,
                        if (btnMale.isChecked) 1 else 2
                    )
                )
            }
        }

        // An edited address is saved through addAddress, carrying its existing id
        btnSaveAddress.setOnClickListener {
            if (isParamValid()) {
                viewModel.addAddress(
                    AddressDetailEntity(
                        intent.getIntExtra(ADDRESS_ID, 0),
                        etAddressName.text!!.toString(),
                        etAddressMobile.text!!.toString(),
                        "",
                        viewModel.selectProvince.provinceId,
                        viewModel.selectProvince.cityId,
                        viewModel.selectProvince.areaId,
                        etAddressDetailArea.text!!.toString(),
                        defaultSwitch.isChecked,
                        if (btnMale.isChecked) 1 else 2
                    )
                )
            }
        }

        // Deletion needs no validation; the id falls back to 0 if the extra is missing and is
        // widened to Long for the view model.
        btnDeleteAddress.setOnClickListener {
            viewModel.deleteAddress(intent.getIntExtra(ADDRESS_ID, 0).toLong())
        }

    }

    override fun initData() {
        // In edit mode the address id is passed along with the province load; in add mode 0 is
        // passed.
        viewModel.getProvinceFromAssets(if (type == TYPE_EDIT) intent.getIntExtra(ADDRESS_ID, 0) else 0)
    }

    /**
     * Built once on first use, so every opening reuses the same picker and callback.
     */
    private val option: OptionsPickerView<IPickerViewData> by lazy {
        // The three positions index straight into provinceList: for example, (2, 0, 5) picks the
        // third province, its first city and that city's sixth area, and their ids and names are
        // copied into selectProvince for validation and saving.
        OptionsPickerBuilder(this) { options1, options2, options3, _ ->
            val data = viewModel.provinceList
            data?.let {
                val province = it[options1]
                val city = province.cityList[options2]
                val area = city.areaList[options3]
                viewModel.selectProvince.provinceId = province.provinceId
                viewModel.selectProvince.provinceName = province.provinceName
                viewModel.selectProvince.cityId = city.cityId
                viewModel.selectProvince.cityName = city.cityName
                viewModel.selectProvince.areaId = area.id
                viewModel.selectProvince.areaName = area.areaName
                // The label is the three names joined with no separator.
                tvAddressArea.text = province.provinceName + city.cityName + area.areaName
            }

        }.build()
    }

    /**
     * Checks run top to bottom and stop at the first failure, so only one toast appears.
     */
    private fun isParamValid(): Boolean {
        return when {
            TextUtils.isEmpty(etAddressName.text) -> {
                toast(getString(R.string.consignee_invalid))
                false
            }
            // Only a lower bound is enforced: 10 characters fail, while 11 or more pass.
            TextUtils.isEmpty(etAddressMobile.text) || etAddressMobile.text!!.length < 11 -> {
                toast(getString(R.string.mobile_invalid))
                false
            }
            // A zero id at any of the three levels counts as no area chosen, which is the case
            // until the picker or the loaded detail sets them.
            viewModel.selectProvince.provinceId == 0 || viewModel.selectProvince.cityId == 0 || viewModel.selectProvince.areaId == 0 -> {
                toast(getString(R.string.province_invalid))
                false
            }
            TextUtils.isEmpty(etAddressDetailArea.text) -> {
                toast(getString(R.string.address_invalid))
                false
            }
            else -> true
        }
    }

}
