/*
 * Wraps a Retrofit API proxy with RxJava plumbing for subclasses, running requests on an IO thread
 * and reporting results to listener callbacks. Plain calls go through subscribe, which applies
 * observeOnMain so callbacks land on the main thread. The two uploadPicture methods first compress
 * images with Luban into the app cache directory and post them as multipart parts. They then
 * delete any compressed copies and treat response codes 1 and 10001 as success, turning all other
 * codes into an HttpResponseException.
 */
package com.lorlara.lib.http

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.QueryShippingResponse
import com.lorlara.lib.base.UploadResponse

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import top.zibin.luban.Luban

/**
 * Each subclass gets its own Retrofit proxy for apiServiceClass, bound to baseUrl.
 */
abstract class BaseManager<ApiService : BaseApiService> constructor(apiServiceClass: Class<ApiService>) {

    /**
     * Created once per instance during construction, so baseUrl is read at that moment; a later
     * change to the system property does not rebind this proxy.
     */
    @JvmField
    protected val apiService: ApiService =
        HttpServiceFactory.createService(apiServiceClass, baseUrl)

    protected fun getApiService() = apiService

    companion object {
        /** The server address: "https://api.example" unless the app.baseUrl system property names another. */
        @JvmStatic
        val baseUrl: String get() = System.getProperty("app.baseUrl") ?: "https://api.example"
    }

    /**
     * Runs the upstream subscription on the IO scheduler and delivers emissions and errors on the
     * Android main thread.
     */
    protected fun <Response : BaseResponse> observeOnMain(): ObservableTransformer<Response, Response> {
        return ObservableTransformer { upstream ->
            upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    protected fun <Response : BaseResponse> subscribe(
        observable: Observable<Response>,
        listener: ResponseSubscribeListener<Response>
    ): Disposable {
        // Hooked before compose, so onStart fires as the subscription reaches the source, ahead of
        // any success or failure callback.
        return observable.doOnSubscribe {
            listener.onStart()
        }
            .compose(observeOnMain())
            .subscribe(
                {
                    listener.onSuccess(it)
                },
                {
                    listener.onFailure(it)
                })
    }

    fun uploadPicture(imageFilePath: String, listener: SubscribeListener<UploadResponse>):
            Disposable {
        // Written inside flatMap and read by both terminal callbacks; it stays null when the
        // upload uses the caller's own file, so that file is not deleted.
        var cachePath: String? = null
        return Observable
            .just(imageFilePath)
            .map {
                // Called from the IO thread here, not from the main thread.
                listener.onStart()
                // get() blocks, which is why this map runs on the IO scheduler set below; [0]
                // takes the single result for the single input path.
                Luban.with(BaseApplication.INSTANCE)
                    .load(it)
                    .ignoreBy(2048)
                    .setTargetDir(
                        BaseApplication.INSTANCE.cacheDir.path
                    )
                    .get()[0]
            }
            .flatMap { file ->
                val requestFile: RequestBody =
                    file.asRequestBody("multipart/form-data".toMediaType())
                // The form field is named file, and the part's filename is the caller's original
                // path rather than the compressed file's name.
                val body: MultipartBody.Part =
                    MultipartBody.Part.createFormData(
                        "file",
                        imageFilePath,
                        requestFile
                    )

                if (imageFilePath != file.path) {
                    cachePath = file.path
                }
                apiService.uploadPicture(body)
            }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Both outcomes delete the compressed copy; these callbacks run on an IO thread
                // because no main-thread observeOn is applied.
                cachePath?.let {
                    val file = File(it)
                    file.delete()
                }
                when (it.code) {
                    1, 10001 -> {
                        // Overwrites the returned filePath with the caller's local path; a null
                        // data is left untouched.
                        it.data?.filePath = imageFilePath
                        listener.onSuccess(it)
                    }
                    else -> {
                        // A null response code is reported as 0.
                        listener.onFailure(
                            HttpResponseException(
                                it.code ?: 0,
                                it.msg
                            )
                        )
                    }
                }
            }, {
                cachePath?.let {
                    val file = File(it)
                    file.delete()
                }
                listener.onFailure(it)
            })
    }

    fun uploadPicture(fileList: List<String>, listener: SubscribeListener<UploadResponse>): Disposable {
        // Collects compressed outputs whose paths are not among the inputs; both terminal
        // callbacks delete them.
        val cacheList: MutableList<String> = ArrayList()
        return Observable
            .just(fileList)
            .map {
                listener.onStart()
                // Compresses all paths in one blocking call with no ignoreBy threshold, and the
                // resulting list feeds a single multipart request.
                Luban.with(BaseApplication.INSTANCE)
                    .load(it)
                    .setTargetDir(
                        BaseApplication.INSTANCE.cacheDir.path
                    )
                    .get()
            }
            .flatMap {
                val fileUploadParts: MutableList<MultipartBody.Part> =
                    ArrayList()
                for (file in it) {
                    if (!fileList.contains(file.path)) {
                        cacheList.add(file.path)
                    }
                    val requestFile: RequestBody = file.asRequestBody(
                        "multipart/form-data".toMediaType()
                    )
                    // Each part uses the field name file[] and the file's own name, whereas the
                    // single-file upload sends the full original path.
                    val body: MultipartBody.Part =
                        MultipartBody.Part.createFormData(
                            "file[]",
                            file.name,
                            requestFile
                        )
                    fileUploadParts.add(body)
                }
                apiService.uploadPicture(fileUploadParts)
            }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({
                for (imageFilePath in cacheList) {
                    val file = File(imageFilePath)
                    file.delete()
                }
                when (it.code) {
                    1, 10001 -> {
                        // Unlike the single-file variant, the response data is passed through
                        // unchanged.
                        listener.onSuccess(it)
                    }
                    else -> {
                        listener.onFailure(
                            HttpResponseException(
                                it.code ?: 0,
                                it.msg
                            )
                        )
                    }
                }
            }, {
                for (imageFilePath in cacheList) {
                    val file = File(imageFilePath)
                    file.delete()
                }
                listener.onFailure(it)
            })
    }

    /**
     * Goes through subscribe, so this listener gets main-thread callbacks, unlike the upload
     * methods.
     */
    fun queryShipping(token: String, shippingNo: String, shippingCode: String, listener: SubscribeListener<QueryShippingResponse>): Disposable {
        return subscribe(
            apiService.queryShipping(token, shippingNo, shippingCode),
            ResponseSubscribeListener(listener)
        )
    }

}
