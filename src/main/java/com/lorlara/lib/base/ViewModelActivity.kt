package com.lorlara.lib.base

import android.os.Bundle
import com.lorlara.lib.http.HttpResponseStatus

/**
 * Activity with a ViewModel: setViewModel() makes it before the layout is set, initViewModel() observes it.
 */
abstract class ViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    abstract fun setViewModel(): VM

    open fun initViewModel() {}

    /** Kotlin screens call getViewModel() as the Java ones do. */
    protected fun ViewModelActivity<VM>.getViewModel(): VM = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so viewModel exists by the time the base class lays out
        // the screen and calls initViewModel().
        viewModel = setViewModel()
        super.onCreate(savedInstanceState)
    }

    // initViewModel() runs once the layout is set and before initUI()/initData(), as in ViewModelFragment.
    override fun doBeforeInitUI() = initViewModel()

    /** As handlerResponseStatus, but a failure only hides the loading dialog: the caller reports it. */
    fun handlerResponseStatus1(status: HttpResponseStatus.Status, tip: String?) {
        // Every status other than START, SUCCESS included, hides the dialog. tip is not shown
        // here.
        if (status == HttpResponseStatus.Status.START) showLoadingView() else hideLoadingView()
    }
}
