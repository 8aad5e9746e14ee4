/*
 * Saves images and rendered views as JPEG files in the public Downloads directory, and requests a
 * QR code for a goods item. Each save runs as an RxJava chain on the io scheduler and reports
 * through its own LiveData: savePictureLiveData gets the list of copied files, saveViewLiveData
 * gets a SaveViewResponse. Errors in the save chains are only printed, so their LiveData receives
 * nothing on failure. Every disposable is registered with getDispose().
 */
package com.lorlara.pxjs.module.product.vm

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.product.entity.CodeResponse
import com.lorlara.pxjs.module.product.entity.SaveViewResponse
import com.lorlara.pxjs.module.product.model.ProductManager
import com.lorlara.pxjs.utils.ImageUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

class ShareViewModel(application: Application) : BaseViewModel(application) {

    private val manager = ProductManager()


    /**
     * 保存图片
     */
    val savePictureLiveData = MutableLiveData<List<File>>()

    /**
     * Each string in images is resolved to a cached file by ImageUtils.getCacheImage and copied to
     * Downloads under a name from the current time in milliseconds; toList emits the copies
     * together only after all succeed, so one failing image sends the whole batch to the error
     * handler.
     */
    fun savePicture(context: Context, images: List<String>) {

        val disposable =
            Observable
                .fromIterable(images)
                .map {
                    val loadImage = ImageUtils.getCacheImage(context, it)
                    val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    loadImage.copyTo(
                        File(
                            downloadDir,
                            "${System.currentTimeMillis()}.jpg"
                        )
                    )
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each saved file gets a media-scan broadcast so it appears in the gallery; an
                    // empty images list still reaches the LiveData as an empty list.
                    if (it.isNotEmpty()) {
                        for (file in it) {
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            val fileUri = Uri.fromFile(file)
                            intent.data = fileUri
                            context.sendBroadcast(intent)
                        }
                    }
                    savePictureLiveData.value = it
                }, {
                    it.printStackTrace()
                })

        getDispose().add(disposable)

    }


    /**
     * 保存视图到相册
     */
    val saveViewLiveData = MutableLiveData<SaveViewResponse>()

    fun saveView2Picture(view: View, share2WeChat: Boolean = false) {
        val disposable =
            Observable.create<Bitmap> {
                // RGB_565 stores no alpha at 2 bytes per pixel, so a 1080 by 1920 view takes about
                // 4 MB; a view with zero width or height makes createBitmap throw, which ends in
                // the error handler.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                view.draw(canvas)
                it.onNext(bitmap)
                it.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // No observeOn is set, so this runs on the io thread, which is why the result
                    // is sent with postValue; the bitmap is written at JPEG quality 100, recycled,
                    // then also inserted into the MediaStore.
                    val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    val file = File(downloadDir, "${System.currentTimeMillis()}.jpg")
                    FileOutputStream(file).use { fos ->
                        it.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        it.recycle()
                        fos.flush()
                        MediaStore.Images.Media.insertImage(
                            BaseApplication.INSTANCE.contentResolver,
                            file.absolutePath,
                            file.name,
                            null
                        )
                        saveViewLiveData.postValue(SaveViewResponse(file.path, share2WeChat))
                    }
                }, {
                    it.printStackTrace()
                })
        getDispose().add(disposable)
    }


    /**
     * Renders and saves every view in list the same way as the single-view overload, then posts
     * one SaveViewResponse with an empty path after all are done, so callers learn of completion
     * but not the file paths.
     */
    fun saveView2Picture(list: List<View>) {
        val disposable =
            Observable.fromIterable(list)
                .map {
                    val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.RGB_565)
                    val canvas = Canvas(bitmap)
                    it.draw(canvas)
                    bitmap
                }
                .map {
                    val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    val file = File(downloadDir, "${System.currentTimeMillis()}.jpg")
                    FileOutputStream(file).use { fos ->
                        it.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        it.recycle()
                        fos.flush()
                    }
                    MediaStore.Images.Media.insertImage(
                        BaseApplication.INSTANCE.contentResolver,
                        file.absolutePath,
                        file.name,
                        null
                    )
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    saveViewLiveData.postValue(SaveViewResponse(""))
                }, {
                    it.printStackTrace()
                })
        getDispose().add(disposable)
    }


    /**
     * 获取二维码
     */
    val qrCodeLiveData = MutableLiveData<HttpResponse<CodeResponse>>()

    /**
     * Uses the token from AccountManager and delivers the result through qrCodeLiveData.
     */
    fun getQRCode(goodsId: Long) {
        val token = AccountManager.getToken()
        val disposable =
            manager.getQrCode(token, goodsId, ViewModelSubscribeListener(qrCodeLiveData))
        getDispose().add(disposable)
    }

}
