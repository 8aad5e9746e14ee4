/*
 * Runs merchant sign-up as a strict chain: three images are uploaded one after another (licence,
 * ID front, ID back), then the form is submitted with the three returned URLs. Each upload's
 * success callback stores its URL in the matching UploadEntity and starts the next step, chosen by
 * index 0, 1 or 2. Every upload reports through uploadLiveData, so observers see up to three
 * upload results before the one result on registerLiveData. The chain only advances from
 * onSuccess, so a failed upload stops it and register is not called. Callers set each entity's
 * filePath and gender before merchantRegister.
 */
package com.lorlara.pxjs.module.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.UploadEntity
import com.lorlara.lib.base.UploadResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.home.model.HomeManager

/**
 * 商户入驻
 */
class MerchantViewModel(application: Application) : BaseViewModel(application) {

    private val homeManager = HomeManager()

    val uploadLiveData = MutableLiveData<HttpResponse<UploadResponse>>()

    val registerLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    /**
     * Holds the picked file path and, after its upload, the returned URL; the two ID entities
     * below work the same way.
     */
    val licenseEntity = UploadEntity()//营业执照

    val identifyFrontEntity = UploadEntity()//用户身份证（正面）

    val identifyBackEntity = UploadEntity()//用户身份证（反面）

    /**
     * Sent unchanged to merchantRegister; starts at 1 until the caller sets it.
     */
    var gender = 1

    fun merchantRegister(
        token: String,
        name: String,
        age: String,
        mobile: String,
        reason: String
    ) {
        // Starts the chain at index 0 with the licence; the form fields are carried through every
        // step to register.
        uploadImage(0, licenseEntity, token, name, age, mobile, reason)
    }

    private fun uploadImage(
        index: Int,
        entity: UploadEntity,
        token: String,
        name: String,
        age: String,
        mobile: String,
        reason: String
    ) {
        // A null filePath is sent as an empty string rather than skipping the upload.
        homeManager.uploadPicture(
            entity.filePath ?: "",
            object : ViewModelSubscribeListener<UploadResponse>(uploadLiveData) {
                override fun onSuccess(resp: UploadResponse) {
                    super.onSuccess(resp)
                    // Any index other than 0, 1 or 2 stores nothing and ends the chain.
                    when (index) {
                        0 -> {
                            // A missing url in the response is stored as an empty string and the
                            // chain still continues.
                            licenseEntity.url = resp.data?.url ?: ""
                            uploadImage(
                                1,
                                identifyFrontEntity,
                                token,
                                name,
                                age,
                                mobile,
                                reason
                            )
                        }
                        1 -> {
                            identifyFrontEntity.url = resp.data?.url ?: ""
                            uploadImage(
                                2,
                                identifyBackEntity,
                                token,
                                name,
                                age,
                                mobile,
                                reason
                            )
                        }
                        2 -> {
                            identifyBackEntity.url = resp.data?.url ?: ""
                            // All three URLs are set by this point, so register reads them
                            // straight from the entities.
                            register(token, name, age, mobile, reason)
                        }
                    }
                }
            }
        ).apply { getDispose().add(this) }
    }

    /**
     * Sends the form plus gender and the three uploaded URLs, reporting through registerLiveData
     * with no extra handling.
     */
    private fun register(token: String, name: String, age: String, mobile: String, reason: String) {
        homeManager.merchantRegister(
            token,
            name,
            gender,
            age,
            mobile,
            reason,
            licenseEntity.url,
            identifyFrontEntity.url,
            identifyBackEntity.url,
            ViewModelSubscribeListener(registerLiveData)
        ).apply { getDispose().add(this) }
    }
}
