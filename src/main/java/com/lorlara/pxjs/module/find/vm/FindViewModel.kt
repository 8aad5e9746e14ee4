/*
 * Backs a feed screen: it loads a paged list of posts, an article's detail and its comments,
 * likes, comment posting and deletion, products to attach, product search, and publishing an
 * article with pictures. Each public method builds a listener that writes the outcome into one of
 * the LiveData fields and adds the returned disposable to getDispose(). The page counter is shared
 * by the post list, the comment list and the product list, while searchPage serves only search.
 * Publishing runs uploadPicture over the images one at a time and sends the article after the last
 * upload.
 */
package com.lorlara.pxjs.module.find.vm

import android.app.Application
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.UploadResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.find.entity.AssociateProductEntity
import com.lorlara.pxjs.module.find.entity.AssociateProductResponse
import com.lorlara.pxjs.module.find.entity.BaseLikeResponse
import com.lorlara.pxjs.module.find.entity.FindArticleResponse
import com.lorlara.pxjs.module.find.entity.FindCommentResponse
import com.lorlara.pxjs.module.find.entity.FindListResponse
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.module.find.model.FindApi
import com.lorlara.pxjs.module.find.model.FindManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.URL

class FindViewModel(app: Application) : BaseViewModel(app) {

    /**
     * Read only when publishing, where its goodsId is sent, or 0L when nothing is selected.
     */
    var selectProduct: AssociateProductEntity? = null
    private val findManager: FindManager = FindManager(FindApi::class.java)

    /**
     * Private, so callers reach it only through the value findList returns.
     */
    private val findListLiveData: MutableLiveData<HttpResponse<FindListResponse>> by lazy {
        MutableLiveData<HttpResponse<FindListResponse>>()
    }

    val findArticleLiveData: MutableLiveData<HttpResponse<FindArticleResponse>> by lazy {
        MutableLiveData<HttpResponse<FindArticleResponse>>()
    }

    val commentCommitLiveData: MutableLiveData<HttpResponse<BaseResponse>> by lazy {
        MutableLiveData<HttpResponse<BaseResponse>>()
    }

    val findCommentLiveData: MutableLiveData<HttpResponse<FindCommentResponse>> by lazy {
        MutableLiveData<HttpResponse<FindCommentResponse>>()
    }

    val likeLiveData: MutableLiveData<HttpResponse<BaseLikeResponse>> by lazy {
        MutableLiveData<HttpResponse<BaseLikeResponse>>()
    }

    /**
     * Receives like results when likeFind is called with a type other than 0; likeLiveData
     * receives those with type 0.
     */
    val likeCommentLiveData: MutableLiveData<HttpResponse<BaseLikeResponse>> by lazy {
        MutableLiveData<HttpResponse<BaseLikeResponse>>()
    }

    val deleteCommentLiveData: MutableLiveData<HttpResponse<BaseLikeResponse>> by lazy {
        MutableLiveData<HttpResponse<BaseLikeResponse>>()
    }

    val productListLiveData: MutableLiveData<HttpResponse<AssociateProductResponse>> by lazy {
        MutableLiveData<HttpResponse<AssociateProductResponse>>()
    }

    val searchProductLiveData: MutableLiveData<HttpResponse<AssociateProductResponse>> by lazy {
        MutableLiveData<HttpResponse<AssociateProductResponse>>()
    }

    val publishArticleLiveData: MutableLiveData<HttpResponse<BaseResponse>> by lazy {
        MutableLiveData<HttpResponse<BaseResponse>>()
    }

    /**
     * Page size sent with every paged request; a reply holding at least this many items counts as
     * having more, so 10 items gives hasMore true and 7 gives false.
     */
    private val numb = 10
    /**
     * Incremented only in success callbacks, so a failed request leaves it unchanged and the next
     * call asks for the same page again.
     */
    private var page = 1
    private var searchPage = 1

    fun findList(token: String, restart: Boolean = false): MutableLiveData<HttpResponse<FindListResponse>> {
        val listener = object : ViewModelSubscribeListener<FindListResponse>(findListLiveData) {
            override fun onSuccess(resp: FindListResponse) {
                resp.data.hasMore = resp.data.list.size >= numb
                // Read before the increment below, so the first page (page 1) reports isLoadMore
                // false.
                resp.data.isLoadMore = page > 1
                super.onSuccess(resp)
                // Runs after observers are notified, so they see the flags for the page that was
                // just loaded.
                page++
            }
        }
        // Must be reset before the request is built, because the page value is passed at call
        // time.
        if (restart) page = 1
        val disposable = findManager.findList(token, page, numb, listener)
        getDispose().add(disposable)
        // Every call returns the same LiveData instance, so observing it once covers later loads.
        return findListLiveData
    }

    fun findArticleDetail(token: String, id: Int): MutableLiveData<HttpResponse<FindArticleResponse>> {
        val listener = object : ViewModelSubscribeListener<FindArticleResponse>(findArticleLiveData) {
            override fun onSuccess(resp: FindArticleResponse) {
                super.onSuccess(resp)
                // Each successful detail load reloads comments from page 1, which also resets the
                // page counter used by findList and associateProductList.
                findArticleCommentList(token, id, true)
            }
        }
        val disposable = findManager.findDetail(token, id, listener)
        getDispose().add(disposable)
        return findArticleLiveData
    }

    fun findArticleCommentList(token: String, id: Int, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<FindCommentResponse>(findCommentLiveData) {
            override fun onSuccess(resp: FindCommentResponse) {
                // Here the comment list is the response's own data, so hasMore and isLoadMore are
                // set on the response itself.
                resp.hasMore = resp.data.size >= numb
                resp.isLoadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        val disposable = findManager.findArticleCommentList(token, id, page, numb, listener)
        getDispose().add(disposable)
    }

    fun commentCommit(token: String, id: Int, commentId: Int, content: String) {
        // A plain listener forwards the response to commentCommitLiveData unchanged.
        val listener = ViewModelSubscribeListener(commentCommitLiveData)
        val disposable = findManager.commentCommit(token, id, commentId, content, listener)
        getDispose().add(disposable)
    }

    fun likeFind(token: String, id: Int, commentId: Int, type: Int, uiIndex: Int) {
        // Type 0 routes the result to likeLiveData; any other type goes to likeCommentLiveData.
        val listener = object : ViewModelSubscribeListener<BaseLikeResponse>(if (type == 0) likeLiveData else likeCommentLiveData) {
            override fun onSuccess(resp: BaseLikeResponse) {
                // Attaches the caller's row index so the observer can tell which item the reply
                // belongs to.
                resp.uiIndex = uiIndex
                super.onSuccess(resp)
            }
        }
        val disposable = findManager.likeFind(token, id, commentId, type, listener)
        getDispose().add(disposable)
    }

    fun deleteComment(token: String, id: Int, commentId: Int, uiIndex: Int) {
        val listener = object : ViewModelSubscribeListener<BaseLikeResponse>(deleteCommentLiveData) {
            override fun onSuccess(resp: BaseLikeResponse) {
                resp.uiIndex = uiIndex
                super.onSuccess(resp)
            }
        }
        val disposable = findManager.deleteComment(token, id, commentId, listener)
        getDispose().add(disposable)
    }

    fun associateProductList(token: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<AssociateProductResponse>(productListLiveData) {
            override fun onSuccess(resp: AssociateProductResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.isLoadMore = page > 1
                // Only on a non-empty first page are the items tagged and an extra entry of
                // TYPE_NONE inserted at the head. For example, 10 returned items become 11 rows,
                // and hasMore stays true because it was computed from the 10.
                if (!resp.isLoadMore && !resp.data.isEmpty()) {
                    resp.data.forEach {
                        it.itemType = AssociateProductEntity.TYPE_PRODUCT
                    }
                    // Built with 0L and never filled from the server.
                    val noneProduct = AssociateProductEntity(0L)
                    noneProduct.itemType = AssociateProductEntity.TYPE_NONE
                    resp.data.add(0, noneProduct)
                }
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        val disposable = findManager.associateProductList(token, page, numb, "", listener)
        getDispose().add(disposable)
    }

    fun searchAssociateProduct(token: String, searchKey: String, restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<AssociateProductResponse>(searchProductLiveData) {
            override fun onSuccess(resp: AssociateProductResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.isLoadMore = searchPage > 1
                // Search results are all tagged as products, and no TYPE_NONE entry is added on
                // any page.
                resp.data.forEach { it.itemType = AssociateProductEntity.TYPE_PRODUCT }
                super.onSuccess(resp)
                searchPage++
            }
        }
        // Restarting search resets only searchPage, so the list paging in page is unaffected.
        if (restart) searchPage = 1
        val disposable = findManager.associateProductList(token, searchPage, numb, searchKey, listener)
        getDispose().add(disposable)
    }

    fun publishArticle(token: String, content: String, images: List<FindPictureEntity>) {
        // Starts the upload chain at the first image; the article request is sent only when the
        // chain ends.
        uploadPicture(images, 0, token, content)
    }

    fun uploadPicture(images: List<FindPictureEntity>, index: Int, token: String, content: String) {
        // Uploads the pictures one after another; once a picture without a file path
        // or the end of the list is reached, the article is published
        if (index < images.size) {
            val pictureFilePath = images[index].pictureFilePath
            if (!pictureFilePath.isNullOrBlank()) {
                val listener = object : SubscribeListener<UploadResponse> {
                    // Each picture's upload posts START again, so observers may see several
                    // loading states for one publish.
                    override fun onStart() {
                        val loadingResp = HttpResponse<BaseResponse>()
                        loadingResp.status = HttpResponseStatus.Status.START
                        publishArticleLiveData.postValue(loadingResp)
                    }

                    override fun onSuccess(resp: UploadResponse) {
                        // Stores the returned URL on the picture; if the reply has no data,
                        // uploadUrl becomes null.
                        images[index].uploadUrl = resp.data?.url
                        // The next upload starts only inside this callback, so pictures upload
                        // strictly in order.
                        uploadPicture(images, index + 1, token, content)
                    }

                    // A failure posts FAILURE and does not continue the chain, so the article is
                    // not published.
                    override fun onFailure(e: Throwable) {
                        e.printStackTrace()
                        val errorResp = HttpResponse<BaseResponse>()
                        errorResp.status = HttpResponseStatus.Status.FAILURE
                        errorResp.exception = ResponseSubscribeListener.handleThrowable(e)
                        publishArticleLiveData.postValue(errorResp)
                    }
                }
                val disposable = findManager.uploadPicture(pictureFilePath, listener)
                getDispose().add(disposable)
                // Returns so that publishing waits for the upload callback instead of running now.
                return
            }
        }
        // Collects the uploaded URLs into one comma-separated string; for URLs a and b the result
        // is "a,b".
        val pictures = StringBuilder()
        images.forEach { findEntity ->
            if (findEntity.itemType == 1) {
                pictures.append(findEntity.uploadUrl).append(",")
            }
        }
        // Drops the trailing comma; when nothing was appended, the string stays empty.
        if (pictures.isNotEmpty()) {
            pictures.deleteCharAt(pictures.length - 1)
        }
        val listener = ViewModelSubscribeListener(publishArticleLiveData)
        // Sends the selected product's goodsId, or 0L if none is selected.
        val disposable = findManager.publishArticle(token, content, pictures.toString(), selectProduct?.goodsId ?: 0L, listener)
        getDispose().add(disposable)
    }

    /**
     * Measures each entry's image by reading only its header, then posts the list as SUCCESS to
     * findListLiveData and advances page, the same way findList's listener does.
     */
    private fun getPictureSize(resp: FindListResponse) {
        // If the list is empty, nothing is posted.
        if (resp.data.list.isNotEmpty()) {
            Observable.fromIterable(resp.data.list)
                    .map { entity ->
                        if (entity.images.isNotEmpty()) {
                            // Treats the entire images string as one URL; use closes the stream
                            // even if decoding throws.
                            URL(entity.images).openConnection().getInputStream().use { inputStream ->
                                val options = BitmapFactory.Options().apply {
                                    // With this flag set, no bitmap is allocated; decodeStream
                                    // only fills outWidth and outHeight.
                                    inJustDecodeBounds = true
                                }
                                BitmapFactory.decodeStream(inputStream, null, options)
                                entity.width = options.outWidth
                                entity.height = options.outHeight
                            }
                        }
                        return@map entity
                    }
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // The mapping runs on the io scheduler, so the result is delivered with
                        // postValue instead of setValue.
                        resp.data.list = it
                        val successResp = HttpResponse<FindListResponse>()
                        successResp.response = resp
                        successResp.status = HttpResponseStatus.Status.SUCCESS
                        findListLiveData.postValue(successResp)
                        page++
                    }, {
                        // Errors are only printed, so observers receive no FAILURE state from this
                        // path.
                        it.printStackTrace()
                    })
        }
    }
}
