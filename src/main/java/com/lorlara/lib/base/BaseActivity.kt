/*
 * Abstract base screen that fixes the setup order: onCreate sets the subclass layout, optionally
 * makes the status bar transparent with content drawn under it, then calls doBeforeInitUI, initUI
 * and initData in that order. It also implements the BaseView toast, loading-dialog and permission
 * callbacks. It keeps the font scale at 1 whatever the system setting is.
 */
package com.lorlara.lib.base

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.lib.widget.LoadingStatuesDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

/**
 *
 * 基类 Activity
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {
    /**
     * Holds only the subscription from the latest requestPermission call, and onDestroy disposes
     * it.
     */
    private var permissionDisposable: Disposable? = null
    /**
     * Runtime simple name of the concrete subclass, so each screen logs under its own tag.
     */
    val TAG: String = javaClass.simpleName

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart()")
    }

    init {
        // Runs at construction, before onCreate, and sets AppCompat's process-wide
        // vector-from-resources switch.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * @return true 锁状态栏，false 不锁状态栏
     */
    open fun setImmerse(): Boolean {
        // The default true makes onCreate call initStatusBar; return false to keep the system
        // status bar.
        return true
    }

    /**
     * initUI前执行
     */
    open fun doBeforeInitUI() {}

    open fun initData(){



    }

    /**
     * init UI content
     */
    open fun initUI() {}

    /**
     * The view returned here gets fitsSystemWindows so it is padded below the transparent status
     * bar; null lets every view draw under it.
     */
    open fun statusTitleBar(): View?=null

    /** The view with this id in the screen's layout. */
    fun <T : View> Int.findView(): T = findViewById(this)
    /**
     * Created by the first showLoadingView and reused afterwards; hideLoadingView only dismisses
     * it.
     */
    protected var loadingStatusDialog: LoadingStatuesDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before initStatusBar and the hooks run, so that statusTitleBar and
        // initUI can find their views.
        setContentView(getLayoutResId())
        if (setImmerse()) {
            initStatusBar()
        }
        doBeforeInitUI()
        initUI()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    /**
     * 禁止系统修改APP文字大小
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources != null) {
            val configuration = resources.configuration
            // Resets any non-1 scale, for example a system scale of 1.3 back to 1.0, and skips
            // updateConfiguration when it is already 1.
            if (configuration != null && configuration.fontScale != 1f) {
                configuration.fontScale = 1f
                resources.updateConfiguration(configuration, resources.displayMetrics)
            }
        }
        return resources
    }

    /**
     * RxPermissions  检查权限
     * @param permission
     * @param onGrant 同意权限回调
     * @param onDeny 拒绝权限回调
     */
    override fun requestPermission(
        permission: String,
        onGrant: () -> Unit,
        onDeny: () -> Unit
    ) {
        // An already granted permission calls onGrant at once, without a prompt.
        if (RxPermissions(this).isGranted(permission)) {
            onGrant()
        } else {
            // Replaces any earlier subscription, so only the latest one is disposed in onDestroy.
            permissionDisposable =
                RxPermissions(this).request(permission).subscribe {
                    if (it) {
                        onGrant()
                    } else {
                        onDeny()
                    }
                }
        }
    }

    /**
     * RxPermissions 检查权限组
     * @param permissions
     * @param onGrant 同意权限回调
     * @param onDeny 拒绝权限回调
     */
    fun requestPermissions(
        permissions: Array<String>,
        onGrant: () -> Unit,
        onDeny: () -> Unit
    ) {
        // Collects only the permissions not yet granted; an empty array or all granted means
        // onGrant runs at once.
        var needReq = false
        val needRequestPermissions = mutableListOf<String>()
        val permissionsUtils = RxPermissions(this)
        permissions.forEach {
            if (!permissionsUtils.isGranted(it)) {
                needReq = true
                needRequestPermissions.add(it)
            }
        }
        if (!needReq) onGrant()
        if (needReq) {
            // RxPermissions emits a single true only when every requested permission is granted,
            // so one denial calls onDeny.
            permissionsUtils.request(*needRequestPermissions.toTypedArray()).subscribe {
                if (it) {
                    onGrant()
                } else {
                    onDeny()
                }
            }
        }
    }

    override fun toast(content: String) {
        ToastUtil.show(content)
    }

    override fun showLoadingView(content: String?) {
        if (loadingStatusDialog == null) {
            loadingStatusDialog = LoadingStatuesDialog(this)
        }
        // While the dialog is showing, a second call does nothing and the first content stays.
        if (loadingStatusDialog != null && !loadingStatusDialog!!.isShowing) {
            loadingStatusDialog?.showLoading(content)

        }
    }

    override fun hideLoadingView() {
        loadingStatusDialog?.dismiss()
    }



    /**
     * 沉浸式状态栏
     */
    private fun initStatusBar() {
        // 透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            // On API 28+, lets the window extend into the display cutout along the short edges.
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN let the content draw under the status bar; on API
        // 23+ the light flag turns the status bar icons dark.
        var flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flag
        window.statusBarColor = Color.TRANSPARENT
        statusTitleBar()?.fitsSystemWindows = true
    }
}
