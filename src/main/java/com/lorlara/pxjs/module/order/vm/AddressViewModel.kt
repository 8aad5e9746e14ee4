/*
 * Sends address requests through OrderManager, each with a ViewModelSubscribeListener that puts
 * the result into its LiveData, and adds every subscription to getDispose(). Province data is read
 * from app assets on an IO thread and stored on the main thread in provinceList and
 * provinceUIData. When a positive address id is given, the detail request is sent only after that
 * load, so provinceList is already set when the detail arrives. queryAddressString then maps
 * province, city and area codes to names through that list.
 */
package com.lorlara.pxjs.module.order.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
import com.lorlara.pxjs.module.order.entity.AddressDetailResponse
import com.lorlara.pxjs.module.order.entity.AddressListResponse
import com.lorlara.pxjs.module.order.model.OrderManager
import com.lorlara.pxjs.utils.ProvinceEntity
import com.lorlara.pxjs.utils.ProvinceListUtil
import com.lorlara.pxjs.utils.ProvinceUIData
import com.lorlara.pxjs.utils.SelectProvinceEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddressViewModel(application: Application) : BaseViewModel(application) {

    private val manager = OrderManager()
    val addAddressLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val updateDefaultAddressLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    /**
     * Kept private; callers reach it only through the value addressList returns.
     */
    private val addressListLiveData = MutableLiveData<HttpResponse<AddressListResponse>>()
    val addressDetailLiveData = MutableLiveData<HttpResponse<AddressDetailResponse>>()
    val deleteAddressLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    var provinceList: List<ProvinceEntity>? = null
        private set
    var provinceUIData: ProvinceUIData? = null

    /**
     * Unlike the other requests, this takes the token from the caller. It returns the same
     * LiveData on every call, so one observer sees each later result.
     */
    fun addressList(token: String): MutableLiveData<HttpResponse<AddressListResponse>> {
        getDispose().add(
            manager.addressList(
                token,
                ViewModelSubscribeListener(addressListLiveData)
            )
        )
        return addressListLiveData
    }

    /**
     * Only reached from getProvinceFromAssets, once the province list is loaded.
     */
    private fun addressDetail(addressId: Int) {
        getDispose().add(
            manager.addressDetail(
                AccountManager.getToken(),
                addressId,
                ViewModelSubscribeListener(addressDetailLiveData)
            )
        )
    }

    /**
     * The default 0, or any id that is not positive, loads the provinces only.
     */
    fun getProvinceFromAssets(addressId: Int = 0) {
        getDispose().add(
            Observable.create<List<ProvinceEntity>> {
                it.onNext(ProvinceListUtil.getProvinceList(getApplication()))
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    provinceList = it
                    provinceUIData =
                        ProvinceListUtil.getProvinceUIList(provinceList!!)
                    if (addressId > 0) {
                        addressDetail(addressId)
                    }
                }, {
                    // On failure the error is only printed; provinceList stays null, so
                    // queryAddressString returns an empty string.
                    it.printStackTrace()
                })
        )
    }

    fun addAddress(address: AddressDetailEntity) {
        getDispose().add(
            manager.addAddress(
                AccountManager.getToken(),
                address,
                ViewModelSubscribeListener(this.addAddressLiveData)
            )
        )
    }

    fun updateDefaultAddress(id: Int, is_default: Int) {
        getDispose().add(
            manager.updateDefaultAddress(
                AccountManager.getToken(),
                id,
                is_default,
                ViewModelSubscribeListener(updateDefaultAddressLiveData)
            )
        )
    }

    fun deleteAddress(id: Long) {
        getDispose().add(
            manager.deleteAddress(
                AccountManager.getToken(),
                id,
                ViewModelSubscribeListener(deleteAddressLiveData)
            )
        )
    }

    /**
     * Shared across queries and never reset. If a later query matches the province but not the
     * city, the new province sits beside the city and area left from an earlier query.
     */
    val selectProvince = SelectProvinceEntity()

    // Stores each matched level in selectProvince; the text stays empty unless all three levels match.
    fun queryAddressString(provinceCode: Int, cityCode: Int, areaCOde: Int): String {
        // Before the assets load has finished, no lookup is possible and the result is empty.
        val provinceList = this.provinceList ?: return ""
        val builder = StringBuilder()
        provinceList.find {
            it.provinceId == provinceCode
        }?.apply {
            selectProvince.provinceId = provinceId
            selectProvince.provinceName = provinceName
        }?.cityList?.find {
            it.cityId == cityCode
        }?.apply {
            selectProvince.cityId = cityId
            selectProvince.cityName = cityName
        }?.areaList?.find {
            it.id == areaCOde
        }?.apply {
            selectProvince.areaId = id
            selectProvince.areaName = areaName
        }?.also {
            // The names are joined with no separator, so province "A", city "B" and area "C" give
            // "ABC".
            builder.apply {
                append(selectProvince.provinceName)
                append(selectProvince.cityName)
                append(selectProvince.areaName)
            }
        }
        return builder.toString()
    }

}
