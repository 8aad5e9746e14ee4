/*
 * Base fragment that inflates the layout from getLayoutResId(), runs doBeforeInitUI() and then
 * initUI() once the view exists, and calls initData() on the first onResume() only. It also
 * implements BaseView with a lazily created loading dialog, toasts, and runtime permission checks
 * that end in onGrant or onDeny.
 */
package com.lorlara.lib.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.lib.widget.LoadingStatuesDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment(), BaseView {

    protected val TAG: String = this.javaClass.simpleName
    // initData() runs only on the first onResume()
    private var hasLoad: Boolean = false

    private var permissionDisposable: Disposable? = null
    var loadingStatusDialog: LoadingStatuesDialog? = null

    open fun initData() {}
    open fun initUI() {}
    open fun doBeforeInitUI() {}

    abstract fun getLayoutResId(): Int

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        doBeforeInitUI()
        initUI()
    }

    override fun showLoadingView(content: String?) {
        // The dialog is built on the host activity, whose window it shows in, and is created once
        // and reused.
        if(loadingStatusDialog == null) loadingStatusDialog = LoadingStatuesDialog(requireActivity())
        // While the dialog is showing, a second call is ignored, so a new content string does not
        // replace the text on screen.
        if(loadingStatusDialog?.isShowing == false) loadingStatusDialog?.showLoading(content)
    }

    override fun hideLoadingView() {
        loadingStatusDialog?.dismiss()
    }

    override fun toast(content: String) {
        ToastUtil.show(content)
    }

    override fun requestPermission(permission: String, onGrant: () -> Unit, onDeny: () -> Unit) {
        if (RxPermissions(this).isGranted(permission)) {
            onGrant.invoke()
        } else {
            // When already granted, onGrant runs at once with no prompt; otherwise each request
            // overwrites permissionDisposable with the newest subscription.
            permissionDisposable = RxPermissions(this).request(permission).subscribe { granted ->
                if (granted) {
                    onGrant.invoke()
                } else {
                    onDeny.invoke()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(!hasLoad) {
            initData()
            // hasLoad lives only in this instance, so a recreated fragment runs initData() again.
            hasLoad = true
        }
    }
}
