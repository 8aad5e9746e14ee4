package com.lorlara.lib.base

import android.os.Bundle
import android.view.View

/**
 * Fragment with a ViewModel: made in onCreate, observed once the view exists.
 */
abstract class ViewModelFragment<VM : BaseViewModel> : BaseFragment() {

    lateinit var viewModel: VM

    abstract fun setViewModel(): VM

    open fun initViewModel() {}

    /** Kotlin screens call getViewModel() as the Java ones do. */
    protected fun ViewModelFragment<VM>.getViewModel(): VM = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = setViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }

}
