/*
 * Phone-login page of the login flow: it shows the SIM's phone number and, when the order view is
 * tapped, switches the flow to the code-login page by writing the page index of a view model
 * shared through the hosting activity.
 */
package com.lorlara.pxjs.module.login.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.LoginViewModel
import com.lorlara.pxjs.utils.SIMCardInfo

@Suppress("DEPRECATION")
class LoginPhoneFragment : ViewModelFragment<LoginViewModel>() {
    override fun getLayoutResId(): Int =
            R.layout.fragment_login_phone

    /**
     * Scoped to requireActivity(), so every fragment of the flow gets the same LoginViewModel and
     * the same page index.
     */
    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(LoginViewModel::class.java)
    }

    override fun initUI() {
        // Called here for its permission check, which shows a toast when none of the three
        // permissions is granted.
        getLine1Number(requireContext())
        requireView().findViewById<TextView>(R.id.tvPhone)
            .text = SIMCardInfo(requireContext()).getPhoneNumber()
        requireView().findViewById<TextView>(R.id.tvOrder).setOnClickListener {
            viewModel.pageIndexLiveData.value = LoginActivity.Index.LOGIN_CODE
        }
    }

    /**
     * Returns "0" after a toast when READ_SMS, READ_PHONE_NUMBERS and READ_PHONE_STATE are all
     * denied, else the telephony manager's line-1 number.
     */
    fun getLine1Number(context: Context): String? {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Reading the number needs any one of these permissions
        return if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_SMS
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_NUMBERS
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            toast("请先获取读取手机设备权限")
            "0"
        } else {
            manager.line1Number
        }
    }
}
