/*
 * Shows one review entry per ordered product and submits them all. open() packs the order id,
 * goods list and group flag into the intent; initData turns the goods into product nodes in the
 * ViewModel's uiEntity, each with one comment child, and hands them to the adapter. Picture
 * picking goes through the shared requestCode field: the adapter's add callback stores the
 * position, onActivityResult turns it back into a row, and formatPictureData rebuilds that
 * comment's image list. The confirm button triggers EvaluateViewModel.uploadPicture, and
 * submitEvaluateLiveData reports the result back here.
 */
package com.lorlara.pxjs.module.order.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.module.order.adapter.OrderEvaluateAdapter
import com.lorlara.pxjs.module.order.entity.OrderListGoodsEntity
import com.lorlara.pxjs.module.order.vm.EvaluateUICommentEntity
import com.lorlara.pxjs.module.order.vm.EvaluateUIGoodsEntity
import com.lorlara.pxjs.module.order.vm.EvaluateViewModel
import com.lorlara.pxjs.utils.MatisseUtils
import com.zhihu.matisse.Matisse
import java.io.Serializable

/**
 * 评价发布界面
 */
class OrderEvaluatePublishActivity : ViewModelActivity<EvaluateViewModel>() {

    companion object {

        /**
         * Keys for the intent extras; ORDER_GROUP is written only when isGroup is true, and
         * initViewModel reads it with a default of false.
         */
        private const val ORDER_ID = "orderId"
        private const val GOODS = "goods"
        private const val ORDER_GROUP = "ORDER_GROUP"

        /**
         * @param orderId 订单id
         */
        fun open(
            activity: Activity,
            orderId: Long,
            list: List<OrderListGoodsEntity>,
            isGroup: Boolean = false
        ) {
            // The goods list travels as one Serializable extra and initData casts it back, so the
            // list passed in must really be Serializable or this cast throws.
            val intent = Intent(activity, OrderEvaluatePublishActivity::class.java)
                .putExtra(ORDER_ID, orderId)
                .putExtra(GOODS, list as Serializable)
            if (isGroup) {
                intent.putExtra(ORDER_GROUP, true)
            }
            activity.startActivity(intent)
        }
    }

    override fun setViewModel(): EvaluateViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(EvaluateViewModel::class.java)
    }

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleOrderEvaluate)

    override fun getLayoutResId(): Int = R.layout.activity_order_evaluate

    /**
     * First callback: once read permission is granted, it encodes the row as position + 1000 and
     * allows 6 - number more picks, so position 3 with number 2 gives request code 1003 and at
     * most 4 pictures. Second callback: it maps the row to a product with (position - 1) / 2, so
     * rows 1 and 3 map to products 0 and 1, then removes the picture at index.
     */
    private val evaluateAdapter: OrderEvaluateAdapter =
        OrderEvaluateAdapter({ position, number ->
            requestPermission(permission = Manifest.permission.READ_EXTERNAL_STORAGE, onGrant = {
                requestCode = position + 1000
                selectPicture(6 - number, requestCode)
            }, onDeny = {
                toast(getString(R.string.read_permission_deny))
            })
        }, { position, index ->
            getViewModel().uiEntity.products[(position - 1) / 2].comment.imageList.removeAt(index)

            // An empty list makes formatPictureData only rebuild the remaining pictures, re-add
            // the add slot and redraw the row.
            formatPictureData(position, emptyList())
        })

    /**
     * Stays false until initViewModel reads the extra, and is then passed to uploadPicture on
     * confirm.
     */
    var isGroup = false

    override fun initUI() {

        findViewById<RecyclerView>(R.id.rvOrderEvaluate).apply {
            (itemAnimator as? DefaultItemAnimator)?.apply {
                //不改变原有数据
                supportsChangeAnimations = false
            }
            layoutManager = LinearLayoutManager(this@OrderEvaluatePublishActivity)

            adapter = evaluateAdapter
        }

        findViewById<TextView>(R.id.tvOrderEvaluateConfirm).setOnClickListener {

            // If the extra is missing, the order id falls back to 0.
            getViewModel().uploadPicture(
                AccountManager.getToken(),
                intent.getLongExtra(ORDER_ID, 0),
                isGroup = isGroup
            )
        }
    }

    override fun initViewModel() {
        isGroup = intent.getBooleanExtra(ORDER_GROUP, false)
        // handlerResponseStatus runs for every status. Only SUCCESS with a non-null response
        // toasts, posts the refresh events and closes the screen.
        getViewModel().submitEvaluateLiveData.observe(this, {

            handlerResponseStatus(it.status, it.statusTip, true)

            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {

                    it.response?.run {
                        // The server message is preferred and the local string is used only when
                        // msg is null.
                        toast(this.msg ?: getString(R.string.evaluate_success))
                        // Asks the order lists to reload the ALL and COMPLETE tabs.
                        RxBus.post(OrderListRefreshEvent(listOf(Type.ALL, Type.COMPLETE)))
                        //评价完成，刷新下会员信息
                        RxBus.post(MemberStatusChangeEvent())
                        finish()
                    }
                }
                else -> {}
            }
        })
    }

    override fun initData() {

        @Suppress("UNCHECKED_CAST")
        val list: List<OrderListGoodsEntity> = intent.getSerializableExtra(GOODS) as List<OrderListGoodsEntity>

        // The products list lives in the ViewModel, so it is cleared first to avoid appending the
        // goods twice if initData runs again.
        getViewModel().uiEntity.products.clear()
        list.forEach {
            getViewModel().uiEntity.products.add(EvaluateUIGoodsEntity(
                it.image,
                it.goodsName,
                it.specValue,
                EvaluateUICommentEntity(
                    goodsId = it.goodsId
                ).apply {
                    // A FindPictureEntity with no path is the add slot; formatPictureData keeps
                    // only TYPE_PIC entries and appends one new slot.
                    imageList.add(FindPictureEntity())
                })
                .apply { childNode = mutableListOf(comment) })
        }
        @Suppress("UNCHECKED_CAST")
        evaluateAdapter.setNewData(getViewModel().uiEntity.products as MutableList<BaseNode>)
    }

    /**
     * Holds the code of the latest picture request; onActivityResult ignores any result whose code
     * differs, so an earlier request for another row is dropped.
     */
    var requestCode = 1000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {

            // Undoes the + 1000 offset from the adapter callback, giving back the row position.
            val uiPosition = requestCode - 1000

            val obtainPathResult = Matisse.obtainPathResult(data)
            // If the picker returns no paths, nothing changes.
            if (obtainPathResult.isNotEmpty()) {
                //选择图片后，重构数据为正确的格式
                val list = mutableListOf<FindPictureEntity>()
                for (path in obtainPathResult) {
                    list.add(FindPictureEntity(path).apply { itemType = FindPictureEntity.TYPE_PIC })
                }
                formatPictureData(uiPosition, list)
            }
        }
    }

    internal fun selectPicture(selectNum: Int, requestCode: Int) {
        MatisseUtils.selectPicture(this, requestCode, selectNum)
    }

    /**
     * Keeps the existing pictures, appends the new ones, then adds one add slot only while fewer
     * than six images remain. For example, 2 pictures plus 3 new ones give 5 pictures and a slot,
     * while 2 plus 4 give 6 and no slot.
     */
    private fun formatPictureData(uiPosition: Int, list: List<FindPictureEntity>) {

        //根据实际的数组下标(uiPosition-1) 获取对应的产品和评价的image列表
        val imageList =
            getViewModel().uiEntity.products[(uiPosition - 1) / 2].comment.imageList

        //筛选出非添加图标的图片信息
        val filterIsInstance = imageList.filter { it.itemType == FindPictureEntity.TYPE_PIC }

        //清空原有数据
        imageList.clear()

        //将原有的非添加图片信息放回
        imageList.addAll(filterIsInstance)

        //将新选择的图片信息放入
        imageList.addAll(list)

        //若图片小于指定数目，添加新的添加图标
        if (imageList.size < 6) {
            imageList.add(FindPictureEntity())
        }
        // Only this row is redrawn; change animations were turned off in initUI, so it doesn't
        // flash.
        evaluateAdapter.notifyItemChanged(uiPosition)
    }
}
