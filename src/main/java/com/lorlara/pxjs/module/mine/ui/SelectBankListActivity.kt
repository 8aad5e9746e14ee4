/*
 * Shows the UserBankData list passed in the launching intent and lets the user pick one entry. The
 * adapter holds both the rows and the selected position. Tapping a row moves that position, and
 * the confirm button hands the chosen entry to SelectBankActivity.Index and closes this screen.
 */
package com.lorlara.pxjs.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.widget.ShapeTextView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.SelectBankAdapter
import com.lorlara.pxjs.module.order.entity.UserBankData
import com.lorlara.pxjs.module.order.vm.OrderViewModel

class SelectBankListActivity : ViewModelActivity<OrderViewModel>() {
  companion object{
    fun open(context:Context){
      val intent = Intent(context, SelectBankListActivity::class.java)
      context.startActivity(intent)
    }

  }
  var index:Int = 0
  /**
   * Shared by the row-click handler, which writes its index, and the confirm button, which reads
   * it.
   */
  private val helpAdapter = SelectBankAdapter()
  override fun getLayoutResId() = R.layout.activity_select_bank_list
  override fun setViewModel(): OrderViewModel {
    return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[OrderViewModel::class.java]
  }

  override fun statusTitleBar(): View? {
    return findViewById<TitleBar>(R.id.titleHelp)
  }

  override fun initUI() {
    // The "list" extra is required; the cast throws if the caller started this screen without it.
    val list = intent.getSerializableExtra("list") as ArrayList<UserBankData>
    findViewById<RecyclerView>(R.id.rvHelp).run {
      layoutManager = LinearLayoutManager(this@SelectBankListActivity)
      adapter = helpAdapter
    }
    helpAdapter.setNewInstance(list)

    findViewById<ShapeTextView>(R.id.tvSure).setOnClickListener {
      // Requires SelectBankActivity.Index to be set and the adapter index to be a valid position
      // in list; otherwise this line throws before finish() runs.
      SelectBankActivity.Index!!.selectBank(list[helpAdapter.index])
      finish()
    }
    helpAdapter.setOnItemClickListener { adapter, view, position ->
      helpAdapter.index = position
      // Rebinds every row so that both the previously selected row and the new one redraw.
      helpAdapter.notifyDataSetChanged()
    }
  }

  override fun initData() {

  }

  override fun initViewModel() {

  }
}
