package com.lorlara.lib.base

import android.os.Bundle
import android.view.View

/**
 * Fragment with a ViewModel: made in onCreate, observed once the view exists.
 */
abstract class ViewModelFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    abstract fun setViewModel(): VM

    open fun initViewModel() {}

    /** Kotlin screens call getViewModel() as the Java ones do. */
    protected fun ViewModelFragment<VM>.getViewModel(): VM = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made in onCreate, so it is ready well before onViewCreated calls initViewModel().
        viewModel = setViewModel()
    }

    // initViewModel() runs before initUI(): screens read there what it sets (CollectionGoodsFragment's type, CouponListFragment's status).
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViewModel()
        super.onViewCreated(view, savedInstanceState)
    }

}
